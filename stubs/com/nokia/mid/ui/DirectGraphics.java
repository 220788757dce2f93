// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. A type only: the game
// keeps the value and calls nothing on it.
package com.nokia.mid.ui;

public interface DirectGraphics {
}
