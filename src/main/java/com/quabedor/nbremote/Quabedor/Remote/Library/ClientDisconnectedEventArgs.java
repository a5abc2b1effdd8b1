/*
 * Empty type passed with a disconnection event; it carries no data.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

public class ClientDisconnectedEventArgs {
}
