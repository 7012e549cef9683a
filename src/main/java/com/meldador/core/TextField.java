/*
 * Text of one input field; setText marks it as edited, which draw shows as a trailing underscore.
 */
package com.meldador.core;

public final class TextField {
    private String text = "";
    public boolean editing = false;

    public final void setText(String text) {
        this.text = text;
        editing = true;
    }

    public final String getText() {
        return (text);
    }

    public final void finishEditing() {
        editing = false;
    }
}
