// Stand-in for material-styled-dialogs' MaterialStyledDialog: the builder calls the app makes,
// handed on to material-dialogs' MaterialDialog.Builder (animations and style are not drawn).
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    private MaterialStyledDialog() {
    }

    public static class Builder {

        private final MaterialDialog.Builder builder;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder withDialogAnimation(boolean withAnimation) {
            return this;
        }

        public Builder withIconAnimation(boolean withAnimation) {
            return this;
        }

        public Builder setStyle(Style style) {
            return this;
        }

        /**
         * The icon goes to MaterialDialog's iconRes and is drawn beside the title, not in the
         * coloured header that the library draws.
         */
        public Builder setIcon(int iconRes) {
            builder.iconRes(iconRes);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.content(description);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            builder.positiveText(text);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            builder.negativeText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public MaterialDialog show() {
            return builder.show();
        }
    }
}
