package com.ixbevex.gipsi.utils;

/**
 * Button callbacks of an alert, with the request code the alert was opened for.
 */
public interface AlertDialogInterface {
    void onPositiveButtonClick(int requestcode);

    void onNegativeButtonClick(int requestcode);
}
