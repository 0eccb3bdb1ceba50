/*
 * RecyclerView adapter that shows ContentItem posters as focusable cards, each with a cleaned
 * title, a favorite icon, a Glide-loaded poster and an optional rating badge. bindItem runs one
 * binder per concern and installs fresh listener objects that capture the item; those listeners
 * come back through the public static bridges to the private handlers. Favorite state lives in the
 * shared FavoritesManager: the constructor registers the adapter as its listener, release()
 * removes it, and every favorites callback rebinds all cards. Marking an item as a favorite also
 * stores a stream URL in SharedPreferences, under keys that carry a hash of the current login.
 */
package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.studio.unionp2br.R;
import com.studio.unionp2br.managers.FavoritesManager;

import java.security.MessageDigest;
import java.util.List;

public class VodAdapter extends RecyclerView.Adapter implements FavoritesManager.FavoritesListener
{
	
	private final Context		   context;
	/**
	 * Replaced as a whole by setItems; positions from RecyclerView index straight into this list.
	 */
	private		   List<ContentItem>	   items;
	private final FavoritesManager favoritesManager;

	/**
	 * Optional; once set, it must be a PosterClickListener, because onItemClicked casts it to
	 * reach its host, and any other type throws ClassCastException.
	 */
	private ItemActionListener	   itemActionListener;
	private ItemFocusListener	   itemFocusListener;

	/**
	 * Registration happens right away, so the adapter stays attached to the manager until
	 * release() is called.
	 */
	public VodAdapter(Context context, List<ContentItem> items) {
		this.context = context;
		this.items = items;
		this.favoritesManager = FavoritesManager.getInstance(context);
		this.favoritesManager.addListener(this);

		items.size();

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
								  .inflate(R.layout.item_vod_mobile, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * Looks each child view up once per inflated card; the favorite, title and rating views can be
	 * null when the layout lacks them, and the binders check for that.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView imageView;
		final TextView	titleView;
		final ImageView favoriteIcon;

		final View		ratingCard;
		final ImageView ratingIcon;
		final TextView  ratingText;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.image);
			titleView = itemView.findViewById(R.id.channel_name);
			favoriteIcon = itemView.findViewById(R.id.collectedIcon);

			// Referências para os elementos de avaliação
			ratingCard = itemView.findViewById(R.id.rating_card);
			ratingIcon = itemView.findViewById(R.id.rating_icon);
			ratingText = itemView.findViewById(R.id.rating_text);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((ViewHolder) holder, position);
	}

	/**
	 * Holders are recycled, so every binder resets its own views and listeners; otherwise a card
	 * would keep state from the item it showed before.
	 */
	public void bindItem(ViewHolder holder, int position) {
		ContentItem item = items.get(position);

		// Configurar título
		bindTitle(holder, item);

		// Configurar ícone de favorito
		bindFavorite(holder, item);

		// Carregar poster do item
		bindPoster(holder, item);

		// Configurar nota de avaliação com animações
		bindRating(holder, item);

		// Configurar click
		bindClick(holder, item);

		// Long click para favoritar alternativo
		bindLongClick(holder, item);

		// Listener de foco para animações
		bindFocus(holder, item);

		// Cards take focus during key navigation but not in touch mode, so a tap clicks at once
		// instead of first moving focus.
		holder.itemView.setFocusable(true);
		holder.itemView.setFocusableInTouchMode(false);
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	public void setItemActionListener(ItemActionListener listener) {
		this.itemActionListener = listener;
	}

	public void setItemFocusListener(ItemFocusListener listener) {
		this.itemFocusListener = listener;
	}

	/**
	 * Stores the given list itself rather than a copy and redraws every card.
	 */
	public void setItems(List<ContentItem> newItems) {
		this.items = newItems;
		notifyDataSetChanged();

		newItems.size();
	}

	/**
	 * Undoes the constructor's registration with the favorites manager.
	 */
	public void release() {
		if (favoritesManager != null) {
			favoritesManager.removeListener(this);
		}
	}

	// Pontes estáticas usadas pelos listeners externos
	public static void dispatchFocusChange(VodAdapter adapter, ViewHolder holder, ContentItem item, View view, boolean hasFocus) {
		adapter.onItemFocusChanged(holder, item, view, hasFocus);
	}

	public static void dispatchItemClick(VodAdapter adapter, ContentItem item, View view) {
		adapter.onItemClicked(item, view);
	}

	public static void dispatchFavoriteClick(VodAdapter adapter, ContentItem item, ViewHolder holder, View view) {
		adapter.onFavoriteClicked(item, holder, view);
	}

	/**
	 * These wrappers let code outside the class run the private view helpers.
	 */
	public static void runHideView(View view) {
		hideView(view);
	}

	public static void runResetImageScale(ImageView imageView) {
		resetImageScale(imageView);
	}

	public static void runResetImageScaleSlow(ImageView imageView) {
		resetImageScaleSlow(imageView);
	}

	public static void runResetViewScale(View view) {
		resetViewScale(view);
	}

	public static boolean dispatchLongClick(VodAdapter adapter, ContentItem item, ViewHolder holder, View view) {
		return adapter.onItemLongClicked(item, holder, view);
	}

	/**
	 * Returns the manager's success flag, and on failure nothing changes on screen. On success it
	 * reads the state back instead of assuming a flip, updates the icon, plays the shrink pulse,
	 * stores a URL only if the item just became a favorite, and shows a toast.
	 */
	private boolean toggleFavorite(ContentItem item, ImageView favoriteIcon) {
		boolean success = favoritesManager.toggleFavorite(item.getId(),	   // ID
														  item.getTitle(),	   // Título
														  item.getImageUrl(),	   // Poster
														  item.getCategory(),
														  item.getType()
		);

		if (success) {
			// Atualizar ícone visualmente
			boolean isFavorite = favoritesManager.isFavorite(item.getId());
			updateFavoriteIcon(favoriteIcon, isFavorite);

			// Animação de feedback
			animateFavoriteScale(favoriteIcon);

			// ✅ SALVAR URL DO FILME SE FOR FAVORITADO
			if (isFavorite) {
				saveFavoriteUrl(item);
			}

			// Mostrar mensagem
			String message = isFavorite ? "❤️ " + item.getTitle() + " added to favorites!"
										: "💔 " + item.getTitle() + " removed from favorites!";
			showToast(message);
		}

		return success;
	}

	private void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Takes the first episode's URL when it is present and not empty; otherwise it builds one with
	 * buildStreamUrl and writes it back into the item, in the first episode or in a new episode
	 * whose id ends in _mobile. Every exception is swallowed, so storing the URL can never break
	 * the favorite toggle.
	 */
	private void saveFavoriteUrl(ContentItem item) {
		try {
			String url = null;

			// Tentar pegar URL do item
			if (item.getEpisodes() != null && !item.getEpisodes().isEmpty()) {
				url = item.getEpisodes().get(0).getUrl();
			}

			// Se não tem URL no item, construir uma
			if (url == null || url.isEmpty()) {
				item.getTitle();
				url = buildStreamUrl(item);

				// ✅ SALVAR A URL NO ITEM PARA REUTILIZAÇÃO
				if (url != null && !url.isEmpty()) {
					if (item.getEpisodes() != null && !item.getEpisodes().isEmpty()) {
						item.getEpisodes().get(0).setUrl(url);
					} else {
						// Criar episode se não existe
						ContentItem.Episode episode = new ContentItem.Episode(
							item.getId() + "_mobile", item.getTitle(), url, item.getImageUrl());
						item.getEpisodes().add(episode);
					}
					item.getTitle();
				}
			}

			// Writes two stores: keys tied to the login in favorite_urls, and a url_<id> entry in
			// movie_urls that does not depend on the login.
			if (url != null && !url.isEmpty()) {
				// Salvar no SharedPreferences
				SharedPreferences favPrefs =
					context.getSharedPreferences("favorite_urls", Context.MODE_PRIVATE);

				// ✅ CRIAR HASH PARA A CHAVE
				SharedPreferences userPrefs =
					context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
				String authUrl = userPrefs.getString("auth_url", "");
				String username = userPrefs.getString("username", "");
				// Stays default when no login is stored or hashing fails, so all such favorites
				// share one key namespace.
				String userHash = "default";

				if (!authUrl.isEmpty() && !username.isEmpty()) {
					try {
						// The hash is the first 16 hex characters of the MD5 of auth_url, an
						// underscore and username.
						String combined = authUrl + "_" + username;
						MessageDigest md =
							MessageDigest.getInstance("MD5");
						byte[] digest = md.digest(combined.getBytes());
						StringBuilder hexString = new StringBuilder();
						for (byte b : digest) {
							// %02x prints a negative byte as its unsigned value, so byte -1
							// becomes ff; each byte always yields exactly two digits, and the
							// 16-byte digest gives 32 characters.
							hexString.append(String.format("%02x", b));
						}
						// Keeps 16 characters, which covers the first 8 digest bytes.
						userHash = hexString.toString().substring(0, 16);
					} catch (Exception e) {
						userHash = "default";
					}
				}

				// apply() writes in the background. The URL and a millisecond timestamp share the
				// suffix <hash>_<id>; with no login and id 42 the keys are fav_url_default_42 and
				// fav_time_default_42.
				favPrefs.edit()
					.putString("fav_url_" + userHash + "_" + item.getId(), url)
					.putLong("fav_time_" + userHash + "_" + item.getId(), System.currentTimeMillis())
					.apply();

				item.getTitle();

				// ✅ TAMBÉM SALVAR NO CACHE DE URLs GERAL
				SharedPreferences allUrlsPrefs =
					context.getSharedPreferences("movie_urls", Context.MODE_PRIVATE);
				allUrlsPrefs.edit().putString("url_" + item.getId(), url).apply();

			} else {
				item.getTitle();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Tolerates null because layouts without the icon leave favoriteIcon null.
	 */
	private void updateFavoriteIcon(ImageView favoriteIcon, boolean isFavorite) {
		if (favoriteIcon != null) {
			favoriteIcon.setImageResource(isFavorite ? R.mipmap.favoritos_on : R.mipmap.favoritos_off
			);
		}
	}

	// ✅ ANIMAÇÃO DE PRESSIONAR
	private void animatePressIn(View view) {
		// Shrinks to 95% over 100 ms, then the end action scales back to 100% over another 100 ms,
		// giving a 200 ms press pulse.
		view.animate()
			.scaleX(0.95f)
			.scaleY(0.95f)
			.setDuration(100)
			.withEndAction(() -> { resetViewScale(view); })
			.start();
	}

	/**
	 * Same pulse shape as the press animation, but deeper (80%), as feedback for a toggle that
	 * succeeded.
	 */
	private void animateFavoriteScale(ImageView favoriteIcon) {
		if (favoriteIcon != null) {
			favoriteIcon.animate()
				.scaleX(0.8f)
				.scaleY(0.8f)
				.setDuration(100)
				.withEndAction(() -> { resetImageScale(favoriteIcon); })
				.start();
		}
	}

	private static void resetViewScale(View view) {
		view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
	}

	private static void resetImageScale(ImageView imageView) {
		imageView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
	}

	private static void hideView(View view) {
		view.setVisibility(View.GONE);
	}

	/**
	 * Same as resetImageScale, but it takes 300 ms instead of 100 ms.
	 */
	private static void resetImageScaleSlow(ImageView imageView) {
		imageView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
	}

	/**
	 * Does nothing unless both border views exist. On focus the border starts at alpha 0 and fades
	 * in over 150 ms; on blur it fades out and only becomes GONE in the end action, so the fade
	 * stays visible. The favorite icon moves between 1.0 and 0.8 alpha, the resting alpha that
	 * bindFavorite sets.
	 */
	private void updateFocusBorders(ViewHolder holder, boolean hasFocus) {
		try {
			View gradientBg = holder.itemView.findViewById(R.id.gradient_border_bg);
			View gradientFocus = holder.itemView.findViewById(R.id.gradient_border_focus);

			if (gradientBg != null && gradientFocus != null) {
				if (hasFocus) {
					// Mostrar borda focus
					gradientFocus.setVisibility(View.VISIBLE);
					gradientFocus.setAlpha(0f);
					gradientFocus.animate().alpha(1.0f).setDuration(150).start();

					// Favorito visível no foco
					if (holder.favoriteIcon != null) {
						holder.favoriteIcon.animate().alpha(1.0f).setDuration(150).start();
					}

				} else {
					// Esconder borda focus
					gradientFocus.animate()
						.alpha(0f)
						.setDuration(150)
						.withEndAction(() -> { hideView(gradientFocus); })
						.start();

					// Favorito semi-transparente
					if (holder.favoriteIcon != null) {
						holder.favoriteIcon.animate().alpha(0.8f).setDuration(150).start();
					}
				}
			}

		} catch (Exception e) {
		}
	}

	private String buildStreamUrl(ContentItem item) {
		try {
			// 1. Tentar usar a URL base do login atual
			SharedPreferences userPrefs =
				context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
			String baseUrl = userPrefs.getString("auth_url", "");

			if (baseUrl != null && !baseUrl.isEmpty()) {
				// Remover barra final se existir
				if (baseUrl.endsWith("/")) {
					baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
				}

				// Várias tentativas de formato
				String[] possibleUrls = {
					baseUrl + "/movies/" + item.getId() + ".m3u8",				  // Formato HLS
					baseUrl + "/movie/" + item.getId() + ".m3u8",				  // Formato HLS alternativo
					baseUrl + "/play/" + item.getId(),							  // Formato simples
					baseUrl + "/stream/" + item.getId() + ".m3u8",				  // Formato stream
					baseUrl + "/files/" + item.getId() + ".mp4",				  // MP4 direto
					"tvcar://play/" + item.getId() + "/" + item.getTitle().replaceAll("[^a-zA-Z0-9]", ""
					)	// Protocolo customizado TV
				};

				return possibleUrls[0];	   // Usar primeira opção como padrão
			} else {
				// Fallback para protocolo TV
				return "tvcar://mobile/" + item.getId() + "/" + item.getTitle().replaceAll("[^a-zA-Z0-9]", ""
				);
			}

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The band follows the parsed score: 7.5 falls in the 7.0 band and gives 0xCC388E3C, and the
	 * CC alpha is about 80% opacity. A TMDB source replaces any band. NaN fails every comparison
	 * and lands in the lowest band, while text that does not parse, such as 8,5, gives translucent
	 * black.
	 */
	private void applyRatingBackground(View card, String notaStr, String origem) {
		try {
			double nota = Double.parseDouble(notaStr);
			int	   color;

			if (nota >= 8.0) {
				color = 0xCC1B5E20;	 // Verde escuro
			} else if (nota >= 7.0) {
				color = 0xCC388E3C;	 // Verde
			} else if (nota >= 6.0) {
				color = 0xCCF57C00;	 // Laranja
			} else {
				color = 0xCCD32F2F;	 // Vermelho (ruim)
			}

			// Para TMDB, adicionar um tom azulado
			if ("TMDB".equals(origem)) {
				color = 0xCC0D253F;	 // Azul TMDB
			}

			card.setBackgroundColor(color);

		} catch (NumberFormatException e) {
			// Fallback para nota inválida
			card.setBackgroundColor(0xCC000000);
		} catch (Exception e) {
		}
	}

	/**
	 * Grows to 110% over 300 ms and comes back over another 300 ms; since every bind calls it, the
	 * pulse replays each time the adapter rebinds.
	 */
	private void animatePulse(ImageView icon) {
		try {
			// Animação de pulse para notas altas
			icon.animate()
				.scaleX(1.1f)
				.scaleY(1.1f)
				.setDuration(300)
				.withEndAction(() -> {
					icon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
				})
				.start();

		} catch (Exception e) {
		}
	}

	/**
	 * The source match is exact and case-sensitive, so null, imdb or any other text gets the
	 * default tint. Only a score that parses to 8.0 or more pulses: 8.0 pulses and 7.9 does not.
	 */
	private void applyRatingColor(ImageView icon, String origem, String notaStr) {
		try {
			int color;

			// Cores específicas por origem
			switch (origem != null ? origem : "") {
				case "IMDB":
					color = 0xFFFFD700;	 // Dourado IMDB
					break;
				case "TMDB":
					color = 0xFF00D4AA;	 // Verde-água TMDB
					break;
				default:
					color = 0xFFFF6B35;	 // Padrão laranja
			}

			// Aplicar cor ao ícone usando ColorFilter
			icon.setColorFilter(color);

			// Adicionar animação sutil se nota é alta
			try {
				double nota = Double.parseDouble(notaStr);
				if (nota >= 8.0) {
					animatePulse(icon);
				}
			} catch (NumberFormatException e) {
				// Ignorar se não conseguir parsear a nota
			}

		} catch (Exception e) {
		}
	}

	private void bindPoster(ViewHolder holder, ContentItem item) {
		try {
			String imageUrl = item.getImageUrl();

			if (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.equals("local://placeholder")) {
				BaseRequestOptions<?> baseOptions =
					new RequestOptions()
						.placeholder(R.mipmap.loading)	   // Placeholder (loading)
						.error(R.mipmap.load_error)	   // Em caso de erro
						.centerCrop()
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.autoClone();
				RequestOptions options =
					(RequestOptions) baseOptions.set(HttpGlideUrlLoader.TIMEOUT,
														  15000);	  // 15 segundos timeout

				Glide.with(holder.imageView.getContext()).load(imageUrl).apply(options).into(holder.imageView);

			} else {
				holder.imageView.setImageResource(R.mipmap.loading);
			}

		} catch (Exception e) {
			item.getTitle();
			holder.imageView.setImageResource(R.mipmap.load_error);
		}
	}

	/**
	 * Setting a new listener replaces the previous bind's, so a recycled card always acts on the
	 * item it currently shows.
	 */
	private void bindClick(ViewHolder holder, ContentItem item) {
		holder.itemView.setOnClickListener(new CardClickListener(5, this, item));
	}

	/**
	 * The press animation runs even when no listener is set; with one set, its host opens the
	 * item.
	 */
	private void onItemClicked(ContentItem item, View v) {
		animatePressIn(v);
		if (itemActionListener != null) {
			((PosterClickListener) itemActionListener).host.openItem(item);
		}
	}

	private void bindFocus(ViewHolder holder, ContentItem item) {
		holder.itemView.setOnFocusChangeListener(new ItemFocusChangeListener(item, holder, this));
	}

	/**
	 * The title colour swaps between the focused and normal colours and the borders update on
	 * every change, but the host's showDetails runs only when focus is gained and a focus listener
	 * is set. That listener must also be a PosterClickListener because of the cast.
	 */
	private void onItemFocusChanged(ViewHolder holder, ContentItem item, View v, boolean hasFocus) {
		// ✅ MUDAR COR DO TEXTO BASEADO NO FOCO
		if (holder.titleView != null) {
			holder.titleView.setTextColor(context.getResources().getColor(
				hasFocus ? R.color.content_title_focused : R.color.content_title_normal));
		}

		// Atualizar bordas via código
		updateFocusBorders(holder, hasFocus);

		if (hasFocus && itemFocusListener != null) {
			((PosterClickListener) itemFocusListener).host.showDetails(item);
		}
	}

	/**
	 * Alpha and visibility are reset on every bind, because a recycled icon may still carry the
	 * focused alpha 1.0. Keeping the icon out of focus means key navigation stops only on the card
	 * itself.
	 */
	private void bindFavorite(ViewHolder holder, ContentItem item) {
		if (holder.favoriteIcon != null) {
			boolean isFavorite = favoritesManager.isFavorite(item.getId());
			updateFavoriteIcon(holder.favoriteIcon, isFavorite);

			// ✅ ESTADO INICIAL - SEMPRE VISÍVEL
			holder.favoriteIcon.setAlpha(0.8f);
			holder.favoriteIcon.setVisibility(View.VISIBLE);

			holder.favoriteIcon.setOnClickListener(new ClearButtonListener(this, item, holder, 0));

			// Configurar comportamento
			holder.favoriteIcon.setFocusable(false);
			holder.favoriteIcon.setFocusableInTouchMode(false);
		}
	}

	private void onFavoriteClicked(ContentItem item, ViewHolder holder, View v) {
		toggleFavorite(item, holder.favoriteIcon);
		// Syncs the icon with the manager again, even when the toggle reported failure.
		boolean isFav = favoritesManager.isFavorite(item.getId());
		updateFavoriteIcon(holder.favoriteIcon, isFav);
	}

	/**
	 * Always reports the long press as handled, whether or not the toggle succeeded.
	 */
	private boolean onItemLongClicked(ContentItem item, ViewHolder holder, View v) {
		toggleFavorite(item, holder.favoriteIcon);
		updateFavoriteIcon(holder.favoriteIcon, favoritesManager.isFavorite(item.getId()));
		return true;
	}

	/**
	 * Shows the cleaned title on a single line and cuts any overflow with an ellipsis at the end.
	 */
	private void bindTitle(ViewHolder holder, ContentItem item) {
		if (holder.titleView != null) {
			// ✅ LIMPAR TÍTULO ANTES DE MOSTRAR
			String cleanTitle = TextSanitizer.cleanTitle(item.getTitle());
			holder.titleView.setText(cleanTitle);
			holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
			holder.titleView.setSingleLine(true);
			holder.titleView.setSelected(false); // Inicia sem scroll
		}
	}

	private void bindLongClick(ViewHolder holder, ContentItem item) {
		holder.itemView.setOnLongClickListener(new ItemLongClickListener(item, holder, this));
	}

	/**
	 * The card is hidden when the rating is null or empty and on any exception; otherwise the
	 * text, icon tint and background are all set before the card is made visible. Visibility is
	 * set on every path because a recycled card keeps the previous item's state.
	 */
	private void bindRating(ViewHolder holder, ContentItem item) {
		// Se o card de rating não existe (fallback), não fazer nada
		if (holder.ratingCard == null) {
			return;
		}

		try {
			String notaStr = item.getRating();
			String origem = item.getRatingSource();

			// Se não há nota válida, esconder o card
			if (notaStr == null || notaStr.isEmpty()) {
				holder.ratingCard.setVisibility(View.GONE);
				return;
			}

			// Definir texto da nota
			if (holder.ratingText != null) {
				holder.ratingText.setText(notaStr);
			}

			// Definir cor do ícone baseado na origem
			if (holder.ratingIcon != null) {
				applyRatingColor(holder.ratingIcon, origem, notaStr);
			}

			// Definir cor de fundo baseado na qualidade da nota
			applyRatingBackground(holder.ratingCard, notaStr, origem);

			// Mostrar o card
			holder.ratingCard.setVisibility(View.VISIBLE);
			item.getTitle();

		} catch (Exception e) {
			item.getTitle();

			// Em caso de erro, esconder o card
			holder.ratingCard.setVisibility(View.GONE);
		}
	}

	/**
	 * All three favorites callbacks rebind every card, so each favorite icon is read again from
	 * the manager; the entry or id passed in is not used.
	 */
	@Override
	public void onFavoritesChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void onFavoriteAdded(FavoritesManager.FavoriteEntry favorite) {
		notifyDataSetChanged();

	}

	@Override
	public void onFavoriteRemoved(String streamId) {
		notifyDataSetChanged();

	}

	/**
	 * Neither interface declares methods; the adapter reaches the host by casting whichever
	 * listener is set to PosterClickListener.
	 */
	public interface ItemActionListener
	{}

	public interface ItemFocusListener
	{}
}
