/*
 * Placeholder selection state: it always reports unselected and ignores calls that set the checked
 * or selected state.
 */
package app.channel.list;

public class SelectionState {
  public boolean isSelected() {
    return false;
  }

  public void setChecked(boolean checked) {}

  public void setSelected(boolean selected) {}
}
