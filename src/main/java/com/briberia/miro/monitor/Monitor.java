/*
 * Widget that only installs a BorderLayout; both of its paint hooks are empty, so it draws nothing
 * of its own.
 */
package com.briberia.miro.monitor;

import com.briberia.miro.AbstractWidget;

import java.awt.BorderLayout;
import java.awt.Graphics;

public class Monitor extends AbstractWidget
{
    public Monitor()
    {
        initGUI();
    }

    private void initGUI()
    {
        setLayout(new BorderLayout());
    }

    @Override
    protected void paintComponentIncrementally(Graphics aG)
    {
    }

    @Override
    protected void paintComponentCompletely(Graphics aG)
    {
    }
}
