package org.cmdline.widgets;

/**
 * Marks the dialogs of the shell.
 */
public interface DialogInterface
{
}
