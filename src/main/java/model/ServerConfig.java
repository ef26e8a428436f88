/*
 * Holds one server entry as public fields, copies it through a JSON round trip and compares it by
 * plugin, country, port, host and password.
 */
package model;

import app.json.JsonConverter;

import java.util.Objects;

public class ServerConfig {
	public String name;
    public String host;
    public int port;
    public String password;
    public int udp;
    public int relay;

    public String method;

    public String cdn;
    public String plugin;

    public String country;
	public String extraName;
	public int extraScore;

    public int vip;

	public String desc;

	public String excludeMcc;

	/**
	 * Only method, vip and relay get starting values; the other fields stay null or 0 until set.
	 */
	public ServerConfig() {
		this.method = "aes-128-gcm";
		this.vip = 0;
		this.relay = 1;
	}

	@Override
	public Object clone() {
		// Serializes this entry with toString and parses the text into a new ServerConfig, so the
		// copy holds whatever the converter writes out.
		return JsonConverter.fromJson(toString(), ServerConfig.class);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ServerConfig)) {
			return false;
		}

		// The hash names plugin, country and port only; the host and password tell servers apart too.
		ServerConfig other = (ServerConfig) o;
		return Objects.equals(plugin, other.plugin) && Objects.equals(country, other.country) && port == other.port
				&& Objects.equals(host, other.host) && Objects.equals(password, other.password);
	}

	/**
	 * Example: plugin and country null with port 443 gives (0*31+0)*31+443 = 443.
	 */
	@Override
	public int hashCode() {
		// plugin and country may be null.
		return ((plugin != null ? plugin.hashCode() : 0)
					* 31 + (country != null ? country.hashCode() : 0))
					* 31 + port;
	}

	@Override
	public String toString() {
		return JsonConverter.toJson(this);
	}
}
