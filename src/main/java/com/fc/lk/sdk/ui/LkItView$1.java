package com.fc.lk.sdk.ui;

import android.view.View;

final class LkItView$1
        implements View.OnClickListener {
    final LkItView owner;

    LkItView$1(LkItView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The listener hears onClose first; the dialog is kept and can be shown again.
        if (this.owner.listener != null) {
            this.owner.listener.onClose();
        }
        if (this.owner.dialog != null) {
            this.owner.dialog.dismiss();
        }
    }
}
