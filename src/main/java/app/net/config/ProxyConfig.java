/*
 * Declares a proxy configuration type whose only constructor takes a redirect proxy string and two
 * boolean flags.
 */
package app.net.config;

public class ProxyConfig {
    public ProxyConfig(String redirectProxy,boolean enableProxy,boolean switchIp){
    }
}
