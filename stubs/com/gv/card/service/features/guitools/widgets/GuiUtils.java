/*
 * Stand-in for the card-service platform's GUI tools, written from this project's calls only.
 */
package com.gv.card.service.features.guitools.widgets;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public final class GuiUtils {

    public static final Font FONT_PLAIN = new Font(Font.DIALOG, Font.PLAIN, 10);

    private GuiUtils() {
    }

    public static JLabel createColumnHeader(final String text) {
        final JLabel header = new JLabel(text, SwingConstants.CENTER);
        header.setFont(FONT_PLAIN.deriveFont(Font.BOLD));
        return header;
    }

    /** The second argument is null at every call of this project; it is not used here. */
    public static JLabel createLabelField(final String text, final Object unused, final Border border) {
        final JLabel field = new JLabel(text, SwingConstants.CENTER);
        field.setFont(FONT_PLAIN);
        field.setBorder(border);
        return field;
    }
}
