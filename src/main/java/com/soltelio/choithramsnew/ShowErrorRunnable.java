/*
 * Carries the response body from ResendCallback; run passes ShowErrorAlertRunnable to
 * runOnUiThread, which runs it immediately when already on the UI thread.
 */
package com.soltelio.choithramsnew;

class ShowErrorRunnable implements Runnable {
    final ResendCallback callback;
    final String message;

    ShowErrorRunnable(ResendCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        this.callback.activity.runOnUiThread(new ShowErrorAlertRunnable(this));
    }
}
