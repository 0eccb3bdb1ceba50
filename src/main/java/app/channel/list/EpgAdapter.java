/*
 * Binds one channel's programme rows to a RecyclerView, styling each row by whether it is the
 * "past_header" row, on air, upcoming or neither, and tinting rows while they hold focus. A tap on
 * the header row sends the channelId and channelName stored by setChannelInfo to the host of the
 * registered listener. toggleExpanded takes the list of past programmes and either inserts them
 * right after the header or removes them again, relabelling the header each time. The adapter
 * shares the inherited items list with those calls, and notifyDataSetChanged rebinds every row
 * afterwards.
 */
package app.channel.list;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.studio.unionp2br.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador para Programação de um canal.
 */
public class EpgAdapter extends BaseEpgAdapter {

    private ClickListener listener;
    /**
     * Flipped on every toggleExpanded call; true means the past programmes currently sit below the
     * header in items.
     */
    private boolean expanded = false;
    /**
     * Sent to the host on header taps; replaced only through setChannelInfo.
     */
    private String channelId = "";
    private String channelName = "";

    public interface ClickListener {
    }

    public void setChannelInfo(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_epg;
    }

    /**
     * Views are recycled, so each branch sets the visibility and click listener it needs. The
     * non-header branch re-shows the subtitle and clears the click listener a header binding may
     * have left on the view.
     */
    public void bindItem(ViewHolder holder, int position) {
        EpgProgram it = items.get(position);
        holder.titleView.setText(it.getTitle());
        holder.subtitleView.setText(TvTextStyles.formatChannelTitle(it));

        // Focusable in touch mode as well, so focus changes, and the highlight they trigger, also
        // happen during touch input.
        holder.itemView.setFocusable(true);
        holder.itemView.setClickable(true);
        holder.itemView.setFocusableInTouchMode(true);

        // Listener de Foco com aplicação de Highlight
        holder.itemView.setOnFocusChangeListener(new FocusHighlightListener(it));

        // The header is found by its id, not its position; isSelectableProgram and toggleExpanded
        // match the same literal.
        if (it.getId().equals("past_header")) {
            holder.titleView.setTypeface(null, Typeface.BOLD);
            holder.titleView.setTextColor(Color.parseColor("#FFA500"));
            holder.titleView.setTextSize(13);
            holder.subtitleView.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(Color.parseColor("#1A1A1A"));

            // O cabeçalho de programas anteriores avisa o listener ao ser tocado
            holder.itemView.setOnClickListener(this::notifyItemClicked);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(null);

            // On air is checked first, so an item that is also upcoming gets the selected style;
            // items that are neither get the plain style.
            if (it.isOnAir()) {
                TvTextStyles.applySelectedStyle(holder.titleView, holder.subtitleView, holder.itemView);
                it.getTitle();
            } else if (it.isUpcoming()) {
                TvTextStyles.applyNormalStyle(holder.titleView, holder.subtitleView, holder.itemView);
            } else {
                TvTextStyles.applyPlainStyle(holder.titleView, holder.subtitleView, holder.itemView);
            }
        }
    }

    // ===== CALLBACK DE FOCO INTERNO =====
    private class FocusHighlightListener implements View.OnFocusChangeListener {
        private final EpgProgram it;
        public FocusHighlightListener(EpgProgram it) { this.it = it; }
        @Override public void onFocusChange(View v, boolean focused) {
            applyHighlight(it, v, focused);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    // ===== MOTOR DE FOCO E SELEÇÃO =====

    private static void applyHighlight(EpgProgram it, View item, boolean focused) {
        if (focused) {
            item.setBackgroundColor(Color.parseColor("#2E2E2E"));
            it.getTitle();
        } else {
            // The header keeps the background its binding gave it.
            item.setBackgroundColor(it.getId().equals("past_header") ? Color.parseColor("#1A1A1A") : Color.TRANSPARENT);
        }
    }

    private void notifyItemClicked(View v) {
        // Without a registered listener, a header tap does nothing.
        if (listener != null) {
            ((ActionCallback) listener).host.showPastPrograms(channelId, channelName);
        }
    }

    /**
     * True only for aired programmes; the header row never counts.
     */
    private static boolean isSelectableProgram(EpgProgram it) {
        return it.isAired() && !it.getId().equals("past_header");
    }

    static boolean isSelectable(EpgProgram it) {
        return isSelectableProgram(it);
    }

    /**
     * Aired programmes wait behind the "Programas Anteriores (n)" header, collapsed, and
     * toggleExpanded shows them below it.
     */
    @Override
    public void setPrograms(List<EpgProgram> programs) {
        List<EpgProgram> shown = new ArrayList<>();
        int aired = 0;
        for (EpgProgram program : programs) {
            if (isSelectableProgram(program)) aired++; else shown.add(program);
        }
        if (aired > 0) {
            shown.add(0, new EpgProgram("past_header", "\ud83d\udcdc Programas Anteriores (" + aired + ") - Toque para expandir", "", ""));
        }
        expanded = false;
        super.setPrograms(shown);
    }

    /**
     * Example: collapsed, header at index 3, two past programmes. Expanded becomes true, the
     * header is replaced with a label carrying the count 2, and the programmes land at indexes 4
     * and 5, shifting later rows down by two.
     */
    public void toggleExpanded(List<EpgProgram> pastProgs) {
        expanded = !expanded;
        int headerIdx = -1;
        if (expanded) {
            // Stops at the first header. With no header, headerIdx stays -1 and nothing is
            // inserted, although expanded has already flipped.
            for(int i=0; i<items.size(); i++) if(items.get(i).getId().equals("past_header")){headerIdx=i;break;}
            if(headerIdx >= 0) {
                items.set(headerIdx, new EpgProgram("past_header", "\ud83d\udcdc Programas Anteriores (" + pastProgs.size() + ") - Toque para fechar", "", ""));
                for(int i=0; i<pastProgs.size(); i++) items.add(headerIdx + 1 + i, pastProgs.get(i));
            }
        } else {
            items.removeIf(new ItemFilter());
            // The search runs after the removal because removed rows can change the header's
            // index.
            for(int i=0; i<items.size(); i++) if(items.get(i).getId().equals("past_header")){headerIdx=i;break;}
            if(headerIdx >= 0) items.set(headerIdx, new EpgProgram("past_header", "\ud83d\udcdc Programas Anteriores (" + pastProgs.size() + ") - Toque para expandir", "", ""));
        }
        notifyDataSetChanged();
    }

}
