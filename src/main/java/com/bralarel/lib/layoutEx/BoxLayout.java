package com.bralarel.lib.layoutEx;

/** The float-weight builder under its other name; it adds nothing to GridBagLayout. */
public class BoxLayout extends GridBagLayout {
}
