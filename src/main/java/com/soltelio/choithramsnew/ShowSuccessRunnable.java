/*
 * Posted by ResendCallback on success; run hands ShowSuccessAlertRunnable to the activity's UI
 * thread.
 */
package com.soltelio.choithramsnew;

class ShowSuccessRunnable implements Runnable {
    final ResendCallback callback;

    ShowSuccessRunnable(ResendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.runOnUiThread(new ShowSuccessAlertRunnable(this));
    }
}
