/*
 * Empty Thread subclass; run is inherited, so starting it does nothing.
 */
package common;

public class Webpage_Network_Thread extends Thread {
}
