/* Stand-in for the host's interface (Art of Illusion): a window that edits a scene. */
package artofillusion.ui;

import artofillusion.Scene;

import buoy.widget.BFrame;

public interface EditingWindow {
  Scene getScene();

  BFrame getFrame();
}
