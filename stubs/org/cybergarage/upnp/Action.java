/*
 * Takes any argument name and keeps the device's outputs apart from the inputs it posts, whereas
 * CyberLink's actions carry the argument list of the service description.
 */
package org.cybergarage.upnp;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for CyberLink UPnP's action (not served): posts the action with its arguments as a
 * SOAP call to the service's control URL and keeps the output arguments of the device's answer.
 */
public class Action {
    private final Service service;
    private final String name;
    private final Map<String, Argument> arguments = new LinkedHashMap<>();
    private Map<String, String> outputs = new HashMap<>();

    Action(Service service, String name) {
        this.service = service;
        this.name = name;
    }

    /** The named input argument, added on first use. */
    public Argument getArgument(String argumentName) {
        // A new name is added here; CyberLink looks it up in the declared list and gives null.
        Argument argument = arguments.get(argumentName);
        if (argument == null) {
            argument = new Argument(argumentName);
            arguments.put(argumentName, argument);
        }
        return argument;
    }

    public void setArgumentValue(String argumentName, int value) {
        getArgument(argumentName).setValue(String.valueOf(value));
    }

    /** An output of the last call, or null. */
    public String getArgumentValue(String argumentName) {
        // Inputs set here are not read back, as CyberLink would read them; only the last post's
        // outputs are.
        return outputs.get(argumentName);
    }

    /** An output of the last call as a number, -1 when it is none. */
    public int getArgumentIntegerValue(String argumentName) {
        try {
            return Integer.parseInt(getArgumentValue(argumentName).trim());
        } catch (RuntimeException notANumber) {
            return -1;
        }
    }

    /** True when the device carried the action out, false on a fault or no answer. */
    public boolean postControlAction() {
        outputs = new HashMap<>();
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:")
                .append(name).append(" xmlns:u=\"").append(service.type).append("\">");
        for (Argument argument : arguments.values()) {
            body.append('<').append(argument.name).append('>').append(escape(argument.value))
                    .append("</").append(argument.name).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) service.controlUrl.openConnection(Proxy.NO_PROXY);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + service.type + "#" + name + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            try (InputStream in = connection.getInputStream()) {
                NodeList answer = Device.parse(in).getElementsByTagNameNS("*", name + "Response");
                if (answer.getLength() == 0) return false;
                for (Node node = answer.item(0).getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) outputs.put(node.getLocalName(), node.getTextContent());
                }
            }
            return true;
        } catch (Exception noAnswer) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
