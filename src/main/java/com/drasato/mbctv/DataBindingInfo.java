package com.drasato.mbctv;

/**
 * Marker class used by data binding to find this module's binding classes.
 */
public class DataBindingInfo {}
