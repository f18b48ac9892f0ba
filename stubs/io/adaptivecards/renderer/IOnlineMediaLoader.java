// Stand-in for the card renderer (part of the native card library, not runnable on a JVM):
// a loader for media the card names by URL. This stand-in renders no media (no player can play
// on a JVM), so it never asks the loader for anything.
package io.adaptivecards.renderer;

public interface IOnlineMediaLoader {
}
