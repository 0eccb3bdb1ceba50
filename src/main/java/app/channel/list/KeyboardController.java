/*
 * Drives an on-screen keyboard that sits inside the activity's own view tree, and only when the
 * device is judged to be a TV; on touch devices, attach just stores the listener. The constructor
 * decides the mode once. attach finds the keyboard container and its text display, turns off the
 * system keyboard on the two EditTexts and wires every key button. Focusing or clicking either
 * field makes it the target and shows the keyboard. Key presses then append to or trim the
 * target's text, copy it into the display view and report it to the listener, while the shift
 * state is shared by key handling, the shift button's look and the letter labels.
 */
package app.channel.list;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.studio.unionp2br.R;

/**
 * Controlador genérico del teclado TV virtual
 * - DETECTA automáticamente si es TV o teléfono
 * - En TV: muestra/oculta teclado y escribe en cualquier EditText
 * - En Teléfono: NO interviene, deja que Android use su teclado normal
 */
public class KeyboardController {
    
    /**
     * Used for system services, for looking up button ids by name and for the package name those
     * lookups need.
     */
    private final Context context;
    /**
     * Fixed by the constructor for the life of the instance; show and hide return at once while it
     * is false.
     */
    private boolean isTvMode = false; // Detectado automáticamente
    private boolean isVisible = false;
    /**
     * Container found in attach; while null, show, hide, key binding and relabelling all do
     * nothing.
     */
    @Nullable private View keyboardView = null;
    @Nullable private TextView displayView = null;
    /**
     * Field that receives keystrokes, set by the focus and click handlers and cleared by hide and
     * reset; every write method returns early while it is null.
     */
    @Nullable private EditText targetInput = null;
    /**
     * Together with capsLock this gives three states from toggleShift: both false means lowercase,
     * shiftActive alone means uppercase for the next letter only, and both true means caps lock.
     */
    private boolean shiftActive = false;
    private boolean capsLock = false;
    @Nullable private TextView shiftButton = null;
    @Nullable private KeyboardListener listener;
    /**
     * Makes attach run only once until reset; a second call neither replaces the listener nor
     * rebinds keys.
     */
    private boolean isAttached = false;
    
    /**
     * onClearRequested hands the target field to the implementer, so clearing its text is up to
     * the listener, not this class.
     */
    public interface KeyboardListener {
        void onTextChanged(String text);
        void onClearRequested(EditText target);
        void onShown();
        void onHidden();
    }
    
    public KeyboardController(@NonNull Context context) {
        this.context = context;
        detectTvMode();
    }
    
    // ===== DETECCIÓN AUTOMÁTICA DE TIPO DE DISPOSITIVO =====
    
    /**
     * Detecta automáticamente si la app está corriendo en TV o teléfono
     * Usa múltiples indicadores: UiMode, Features y características del dispositivo
     */
    private void detectTvMode() {
        // Any exception during detection leaves the controller in phone mode.
        try {
            boolean isTv = false;
            
            // Método 1: Detección directa UI_MODE_TYPE_TELEVISION
            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager != null) {
                int uiModeType = uiModeManager.getCurrentModeType();
                // A television UI mode is enough on its own to choose TV mode.
                isTv = (uiModeType == Configuration.UI_MODE_TYPE_TELEVISION);
            }
            
            // Método 2: Verificar que NO tenga pantalla táctil
            if (!isTv) {
                // A device that does not declare a touchscreen counts as a TV even when its UI
                // mode is normal.
                isTv = !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
            }

            
            // Método 3: Verificar características leanback o gamepad del sistema
            if (!isTv) {
                boolean hasLeanback = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
                boolean hasGamepad = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_GAMEPAD);
                // Declaring either leanback or gamepad support is enough, even on a device with a
                // touchscreen.
                isTv = hasLeanback || hasGamepad;
            }
            
            // Inicializar modo según detección automática
            isTvMode = isTv;
            
        } catch (Exception e) {
            isTvMode = false; // Por defecto, asumir teléfono
        }
    }
    
    /**
     * Retorna si está en modo TV
     */
    public boolean usesTvLayout() {
        return isTvMode;
    }
    
    // ===== ATTACH / INICIALIZACIÓN =====
    
    /**
     * Inicializar teclado en TV. En PHONE solo guarda el listener.
     */
    public void attach(@NonNull View rootView, 
                       @NonNull EditText headerInput, 
                       @NonNull EditText searchInput,
                       @NonNull KeyboardListener listener) {
        
        if (isAttached) {
            return;
        }
        this.listener = listener;
        
        // In phone mode no views are looked up and no keys are bound, so the fields keep the
        // normal system keyboard.
        if (!isTvMode) {
            isAttached = true;
            return;
        }
        
        try {
            // A null result is not an error: attach still marks itself attached, and the rest of
            // the controller stays inert.
            keyboardView = findKeyboardView(rootView);
            if (keyboardView != null) {
                // displayView may be null; syncDisplay and hide then skip the mirroring step.
                displayView = findDisplayView(keyboardView);
                
                // Ocultar teclado inicialmente
                hide();
                
                // Configurar inputs
                setupInputFields(headerInput, searchInput);
                
                // Registrar teclas
                bindCharacterKeys();
                
                isAttached = true;
            } else {
                isAttached = true;
            }
        } catch (Exception e) {
            // Even a failure partway through setup counts as attached, so later attach calls will
            // not retry until reset.
            isAttached = true;
        }
    }
    
    /**
     * Returns the first id in the list that resolves to a view under root, or null; an id that
     * throws during lookup is skipped.
     */
    private View findKeyboardView(View root) {
        int[] possibleIds = {
            R.id.tv_virtual_keyboard
        };
        
        for (int id : possibleIds) {
            try {
                View view = root.findViewById(id);
                if (view != null) {
                    root.getResources().getResourceEntryName(id);
                    return view;
                }
            } catch (Exception ignored) {}
        }
        
        return null;
    }
    
    /**
     * Tries input_display_tv first and then search_display; the first id found inside the keyboard
     * wins.
     */
    private TextView findDisplayView(View keyboardRoot) {
        int[] displayIds = {
            R.id.input_display_tv,
            R.id.search_display
        };
        
        for (int id : displayIds) {
            try {
                TextView view = keyboardRoot.findViewById(id);
                if (view != null) {
                    keyboardRoot.getResources().getResourceEntryName(id);
                    return view;
                }
            } catch (Exception ignored) {}
        }
        
        return null;
    }
    
    // ===== REGISTRO DE TECLAS =====
    
    private void bindCharacterKeys() {
        if (keyboardView == null) {
            return;
        }
        
        try {
            // Teclas de letras
            String[] letters = {"q","w","e","r","t","y","u","i","o","p",
                               "a","s","d","f","g","h","j","k","l",
                               "z","x","c","v","b","n","m"};
            
            for (String letter : letters) {
                try {
                    // The id is built from the key text, e.g. "btn_q". A result of 0 means the
                    // layout has no such id, and that key is left unbound.
                    int id = context.getResources().getIdentifier("btn_" + letter, "id", context.getPackageName());
                    if (id != 0) {
                        TextView btn = keyboardView.findViewById(id);
                        if (btn != null) {
                            // Letters go through onKeyClick so that shift and caps lock set their
                            // case.
                            btn.setOnClickListener(v -> onKeyClick(letter, v));
                        }
                    }
                } catch (Exception e) {
                    // Fallar en silencio
                }
            }
            
            // Números
            String[] numbers = {"1","2","3","4","5","6","7","8","9","0"};
            for (String num : numbers) {
                try {
                    int id = context.getResources().getIdentifier("btn_" + num, "id", context.getPackageName());
                    if (id != 0) {
                        TextView btn = keyboardView.findViewById(id);
                        if (btn != null) {
                            // Digits go through onSymbolClick, so they are appended exactly as
                            // written and never change the shift state.
                            btn.setOnClickListener(v -> onSymbolClick(num, v));
                        }
                    }
                } catch (Exception e) {
                    // Fallar en silencio
                }
            }
            
            // Controles
            bindControlKeys();
            
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
    
    private void bindControlKeys() {
        if (keyboardView == null) return;
        
        try {
            // SHIFT
            shiftButton = keyboardView.findViewById(R.id.btn_shift);
            if (shiftButton != null) {
                shiftButton.setOnClickListener(v -> onShiftClick(v));
                // Styles the button for the current state right away, which after a reset is the
                // plain lowercase look.
                updateShiftButton();
            }
            
            // ESPACIO
            TextView spaceBtn = keyboardView.findViewById(R.id.btn_space);
            if (spaceBtn != null) {
                spaceBtn.setOnClickListener(v -> onSpaceClick(v));
            }
            
            // BACKSPACE
            TextView backspaceBtn = keyboardView.findViewById(R.id.btn_backspace);
            if (backspaceBtn != null) {
                backspaceBtn.setOnClickListener(v -> onBackspaceClick(v));
            }
            
            // @ y .
            TextView atBtn = keyboardView.findViewById(R.id.btn_at_tv);
            if (atBtn != null) {
                atBtn.setOnClickListener(v -> onAtClick(v));
            }
            
            TextView dotBtn = keyboardView.findViewById(R.id.btn_dot_tv);
            if (dotBtn != null) {
                dotBtn.setOnClickListener(v -> appendDot(v));
            }
            
            TextView clearInputBtn = keyboardView.findViewById(R.id.btn_clear_input_tv);
            if (clearInputBtn != null) {
                clearInputBtn.setOnClickListener(v -> onClearInputClick(v));
            }
            
            TextView clearAllBtn = keyboardView.findViewById(R.id.btn_clear_all);
            if (clearAllBtn != null) {
                // The clear-all button is wired to hide, which also drops the target and blanks
                // the display but leaves the field's text as it is.
                clearAllBtn.setOnClickListener(v -> onHideClick(v));
            }
            
            // ENTER
            TextView enterBtn = keyboardView.findViewById(R.id.btn_enter_tv);
            if (enterBtn != null) {
                // Enter only hides the keyboard; no submit or editor action is sent to the field
                // or the listener.
                enterBtn.setOnClickListener(v -> onDismissClick(v));
            }
            
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
    
    // ===== INPUTS: QUITAR TECLADO DEL TELÉFONO + HABILITAR TECLADO TV =====
    
    private void setupInputFields(EditText headerInput, EditText searchInput) {
        // Setear inputTypes (TYPE_NULL)
        headerInput.setInputType(InputType.TYPE_NULL);
        // TYPE_NULL on both fields keeps the system IME from editing them, so text only changes
        // through appendText, backspace or the listener.
        searchInput.setInputType(InputType.TYPE_NULL);

        // No mostrar el IME al enfocar
        headerInput.setShowSoftInputOnFocus(false);
        searchInput.setShowSoftInputOnFocus(false);

        // Sin cursor parpadeando
        headerInput.setCursorVisible(false);
        searchInput.setCursorVisible(false);

        // Listeners de foco centralizados
        headerInput.setOnFocusChangeListener((v, hasFocus) -> onPrimaryFocusChanged(headerInput, v, hasFocus));
        // Each field gets its own handler, which binds that field as the target when it gains
        // focus.
        searchInput.setOnFocusChangeListener((v, hasFocus) -> onSecondaryFocusChanged(searchInput, v, hasFocus));

        // Click -> ocultar IME + mostrar teclado
        headerInput.setOnClickListener(v -> onPrimaryFieldClick(headerInput, v));
        searchInput.setOnClickListener(v -> onSecondaryFieldClick(searchInput, v));
    }

    // Handlers del input

    private void onPrimaryFocusChanged(@NonNull EditText headerInput, View v, boolean hasFocus) {
        // Losing focus does nothing, so the keyboard stays open while focus moves among its own
        // buttons.
        if (!hasFocus) return;
        hideSystemKeyboard();
        targetInput = headerInput;
        show();
        // Copies the newly targeted field's text into the shared display so it no longer shows the
        // previous field's text.
        syncDisplay();
    }

    private void onSecondaryFocusChanged(@NonNull EditText searchInput, View v, boolean hasFocus) {
        if (!hasFocus) return;
        hideSystemKeyboard();
        targetInput = searchInput;
        show();
        syncDisplay();
    }

    private void onPrimaryFieldClick(@NonNull EditText headerInput, View v) {
        hideSystemKeyboard();
        targetInput = headerInput;
        show();
        // requestFocus can also fire the focus listener, which repeats these steps; show's
        // isVisible check keeps onShown from firing twice.
        headerInput.requestFocus();
        syncDisplay();
    }

    private void onSecondaryFieldClick(@NonNull EditText searchInput, View v) {
        hideSystemKeyboard();
        targetInput = searchInput;
        show();
        searchInput.requestFocus();
        syncDisplay();
    }

    // ===== HANDLERS DE TECLAS =====

    private void onKeyClick(String key, View v) {
        // Example: with shift on and caps lock off, pressing "a" appends "A", then shift turns off
        // and the labels go back to lowercase; with caps lock on, both flags stay set.
        appendText(applyCase(key));

        // Si había SHIFT "una vez" y NO está Caps Lock, apaga después de una letra
        if (shiftActive && !capsLock) {
            shiftActive = false;
            updateShiftButton();
            updateLetterCase();
        }
    }

    private void onSymbolClick(String symbol, View v) {
        appendText(symbol);
    }

    private void onShiftClick(View v) {
        toggleShift();
    }

    private void onSpaceClick(View v) {
        appendText(" ");
    }

    private void onBackspaceClick(View v) {
        backspace();
    }

    private void onAtClick(View v) {
        appendText("@");
    }

    private void onClearInputClick(View v) {
        clearInput();
    }

    private void onHideClick(View v) {
        hide();
    }

    private void onDismissClick(View v) {
        hide();
    }

    private void appendDot(View v) {
        appendText(".");
    }
    
    // ===== ESCRITURA =====
    
    private void appendText(String char_) {
        // With no target (keyboard hidden, or no field focused or clicked since), the key press is
        // dropped.
        if (targetInput == null) return;
        
        try {
            String curr = targetInput.getText().toString();
            // Always appends at the end whatever the cursor position, then moves the selection to
            // the new end.
            String newText = curr + char_;
            targetInput.setText(newText);
            targetInput.setSelection(newText.length());
            syncDisplay();
            // The listener receives the field's whole new text, not just the added character.
            if (listener != null) listener.onTextChanged(newText);
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
    
    private void backspace() {
        if (targetInput == null) return;
        
        try {
            String curr = targetInput.getText().toString();
            // On empty text nothing changes and the listener is not called.
            if (curr.length() > 0) {
                // Removes only the last character, e.g. "abc" becomes "ab".
                String newText = curr.substring(0, curr.length() - 1);
                targetInput.setText(newText);
                targetInput.setSelection(newText.length());
                syncDisplay();
                if (listener != null) listener.onTextChanged(newText);
            }
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
    
    private void clearInput() {
        if (targetInput == null) return;
        
        try {
            if (listener != null) {
                // The controller never clears the text itself; the listener decides what clearing
                // means for that field.
                listener.onClearRequested(targetInput);
            }
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
    
    /**
     * Each press moves off to shift, shift to caps lock, and caps lock back to off: (false,false)
     * to (true,false) to (true,true) to (false,false).
     */
    private void toggleShift() {
        if (shiftActive && !capsLock) {
            // Shift activo, ahora activar caps lock
            capsLock = true;
            shiftActive = true;
        } else if (capsLock) {
            // Caps activo, desactivar todo
            capsLock = false;
            shiftActive = false;
        } else {
            // Shift inactivo, activar shift
            shiftActive = true;
            capsLock = false;
        }
        
        updateShiftButton();
        updateLetterCase();
    }
    
    private void updateShiftButton() {
        if (shiftButton == null) return;
        
        try {
            // Caps lock is checked first because in caps mode shiftActive is also true.
            if (capsLock) {
                shiftButton.setText("\u21E7 CAPS");
                shiftButton.setBackgroundResource(R.drawable.btn_shift_caps);
                shiftButton.setTextColor(Color.WHITE);
            } else if (shiftActive) {
                shiftButton.setText("\u21E7 SHIFT");
                shiftButton.setBackgroundResource(R.drawable.btn_shift_active);
                shiftButton.setTextColor(Color.WHITE);
            } else {
                shiftButton.setText("\u21E7");
                shiftButton.setBackgroundResource(R.drawable.btn);
                shiftButton.setTextColor(Color.parseColor("#CCCCCC"));
            }
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
    
    private String applyCase(String char_) {
        // Only a single ASCII letter is case-mapped; digits, symbols and longer strings pass
        // through unchanged.
        if (char_.matches("[A-Za-z]")) {
            return (shiftActive || capsLock) ? char_.toUpperCase() : char_.toLowerCase();
        }
        return char_;
    }
    
    /**
     * Relabels every letter button; runs after each shift change and each time the keyboard is
     * shown.
     */
    private void updateLetterCase() {
        if (keyboardView == null) return;
        
        try {
            String[] letters = {"q","w","e","r","t","y","u","i","o","p",
                               "a","s","d","f","g","h","j","k","l",
                               "z","x","c","v","b","n","m"};
            
            for (String letter : letters) {
                int id = context.getResources().getIdentifier("btn_" + letter, "id", context.getPackageName());
                if (id != 0) {
                    TextView btn = keyboardView.findViewById(id);
                    if (btn != null) {
                        if (shiftActive || capsLock) {
                            btn.setText(letter.toUpperCase());
                        } else {
                            btn.setText(letter.toLowerCase());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
    
    private void hideSystemKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) 
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Needs a target for its window token, so it does nothing while targetInput is null.
            if (imm != null && targetInput != null) {
                imm.hideSoftInputFromWindow(targetInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
    
    // ===== VISIBILIDAD TECLADO TV =====
    
    public void show() {
        // Solo mostrar en modo TV con vista válida
        if (!isTvMode || keyboardView == null) return;
        
        try {
            // show is idempotent: onShown fires only on the change from hidden to visible.
            if (!isVisible) {
                keyboardView.setVisibility(View.VISIBLE);
                isVisible = true;
                updateLetterCase();
                
                // About 100 ms later on the main thread, VISIBLE is applied again if the flag
                // still says visible but the view has been set to another visibility in the
                // meantime.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isVisible && keyboardView.getVisibility() != View.VISIBLE) {
                        keyboardView.setVisibility(View.VISIBLE);
                    }
                }, 100);
                
                if (listener != null) {
                    listener.onShown();
                }
            }
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
    
    public void hide() {
        // Solo ocultar en modo TV con vista válida
        if (!isTvMode || keyboardView == null) return;
        
        try {
            if (isVisible) {
                // GONE also frees the keyboard's layout space.
                keyboardView.setVisibility(View.GONE);
                isVisible = false;
                // Dropping the target means later key presses are ignored until a field is focused
                // or clicked again.
                targetInput = null;
                if (displayView != null) {
                    displayView.setText("");
                }
                if (listener != null) {
                    listener.onHidden();
                }
            }
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
    
    /**
     * Only drops references and flags; the keyboard view's visibility and the listeners already
     * set on buttons and fields stay on the views, and attach can run again.
     */
    public void reset() {
        // Limpiar todas las referencias y estados
        keyboardView = null;
        displayView = null;
        targetInput = null;
        shiftButton = null;
        listener = null;
        isAttached = false;
        isVisible = false;
        shiftActive = false;
        capsLock = false;
    }
    
    // ===== SINCRONIZACIÓN DISPLAY =====
    
    private void syncDisplay() {
        // The display always shows the target's full text.
        if (displayView == null || targetInput == null) return;
        
        try {
            String text = targetInput.getText().toString();
            displayView.setText(text);
        } catch (Exception e) {
            // Fallar en silencio
        }
    }
}
