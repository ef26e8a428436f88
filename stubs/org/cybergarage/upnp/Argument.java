package org.cybergarage.upnp;

/** Stand-in for CyberLink UPnP's action argument (not served): a named value sent with an action. */
public class Argument {
    final String name;
    String value = "";

    Argument(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
