// Stand-in for material-dialogs (com.afollestad.materialdialogs; its AAR needs its own resources):
// which button was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
