/*
 * Callback for a numeric result, implemented by CallServiceTask subclasses.
 */
package com.obbevel.blocks.master;

public interface ResponceIF {
    public void onResponseReceived(Long result);
}
