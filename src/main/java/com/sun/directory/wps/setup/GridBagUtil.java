package com.sun.directory.wps.setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds components to a container laid out with a GridBagLayout.
 */
public class GridBagUtil {

    private GridBagUtil() {
    }

    /**
     * Adds component to container with the given grid position, size, weights, anchor, fill
     * and insets (top, left, bottom, right).
     */
    public static void constrain(Container container, Component component,
            int gridx, int gridy, int gridwidth, int gridheight,
            double weightx, double weighty, int anchor, int fill,
            int top, int left, int bottom, int right) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gridx;
        c.gridy = gridy;
        c.gridwidth = gridwidth;
        c.gridheight = gridheight;
        c.weightx = weightx;
        c.weighty = weighty;
        c.anchor = anchor;
        c.fill = fill;
        c.insets = new Insets(top, left, bottom, right);
        container.add(component, c);
    }
}
