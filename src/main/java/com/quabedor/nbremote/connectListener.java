/*
 * Called to signal a connection; Status and WishList then refresh.
 */
package com.quabedor.nbremote;

public interface connectListener {
    public void onConnect();
}
