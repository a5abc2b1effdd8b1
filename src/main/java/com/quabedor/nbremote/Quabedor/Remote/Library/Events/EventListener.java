/*
 * Callback contract through which a listener receives a typed message together with its sender.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library.Events;

public interface EventListener<M> {
  public void onNotify(Object sender, M msg);  
}
