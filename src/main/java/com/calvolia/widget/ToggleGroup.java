/*
 * Keeps a set of Selectable items so that only one is checked after a click: the group registers
 * itself as each item's listener, and a click unchecks every item and then checks the clicked one.
 */
package com.calvolia.widget;

import java.util.ArrayList;

public class ToggleGroup implements ClickListener {

  ArrayList<Selectable> items = null;

  public ToggleGroup() {
    items = new ArrayList<>();
  }

  public void addItem(Selectable item) {
    // Adding a checked item unchecks all earlier items and sets their pending value to "false", so
    // every item already in the group must also be Checkable.
    if (item.isChecked()) {
      // uncheck other items
      for (int i = 0; i < items.size(); i++) {
        Selectable tmpItem = items.get(i);
        tmpItem.setChecked(false);
        ((Checkable) tmpItem).setPendingValue("false");
      }
    }
    items.add(item);
    if (item instanceof TextItem) {
      ((TextItem) item).setListener(this);
    } else if (item instanceof ToggleField) {
      ((ToggleField) item).setClickListener(this);
      ((ToggleField) item).group = this;
    }
  }

  //=======================================================================
  // ClickListener implementation
  //=======================================================================
  @Override
  public void componentClick (BaseWidget component, int x, int y, int z) {
    for (int i = 0; i < items.size(); i++) {
      Selectable tmpItem = items.get(i);
      tmpItem.setChecked(false);
    }
    ((Selectable) component).setChecked(true);
    
    if (component instanceof StringItem) {
        // When the clicked item belongs to a ToggleField, compare runs if either textB or
        // actionData is set.
        final Frame rf = ((StringItem)component).owner;
        if(rf instanceof ToggleField) {
            ToggleField radioField=(ToggleField)rf;
            if (radioField.textB != null) {
                radioField.compare(radioField.textB, radioField.actionData);
            } else if(radioField.actionData != null) {
                radioField.compare(radioField.textB, radioField.actionData);
            }
        }
    }
  }

  /**
   * Unlike a click, this can check every item at once.
   */
  public void setAllSelected(boolean selected) {
    if (items != null) {
      for (int i = 0; i < items.size(); i++) {
        Selectable item = items.get(i);
        item.setChecked(selected);
      }
    }
  }
}
