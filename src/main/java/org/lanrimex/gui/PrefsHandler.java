/*
 * Runs on the selected preferences tab when Enter is released.
 */
package org.lanrimex.gui;

public interface PrefsHandler {
  public void enter();
}
