// Stand-in for ksoap2's SoapSerializationEnvelope, written for this app: writes the SOAP 1.1
// request for the SoapObject it is given and reads the <OpResponse><OpResult> of the reply.
package org.ksoap2.serialization;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** With dotNet the parameters are written in the operation's namespace, as .asmx expects. */
    public boolean dotNet;
    private SoapObject salida;
    private Object respuesta;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        salida = (SoapObject) soapObject;
    }

    public Object getResponse() {
        return respuesta;
    }

    /** The request document, UTF-8 text. */
    public String escribirPeticion() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String op = dotNet ? salida.name : "n0:" + salida.name;
        sb.append('<').append(op).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escapar(salida.namespace)).append("\">");
        for (int i = 0; i < salida.nombres.size(); i++) {
            String nombre = salida.nombres.get(i);
            Object valor = salida.valores.get(i);
            if (valor == null) {
                sb.append('<').append(nombre)
                        .append(" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" i:nil=\"true\"/>");
            } else {
                sb.append('<').append(nombre).append('>').append(escapar(valor.toString()))
                        .append("</").append(nombre).append('>');
            }
        }
        sb.append("</").append(op).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /**
     * Reads a reply: a soap:Fault throws; otherwise the first element of the body (OpResponse)
     * gives its first child element (OpResult) as a SoapPrimitive, or null when it has none.
     */
    public void leerRespuesta(InputStream in) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(in);
        Node body = doc.getElementsByTagNameNS(ENV, "Body").item(0);
        if (body == null) {
            throw new Exception("Respuesta SOAP sin Body");
        }
        Element cuerpo = primerElemento(body);
        if (cuerpo == null) {
            throw new Exception("Respuesta SOAP vacia");
        }
        if (ENV.equals(cuerpo.getNamespaceURI()) && "Fault".equals(cuerpo.getLocalName())) {
            Node texto = cuerpo.getElementsByTagName("faultstring").item(0);
            throw new Exception("SOAP Fault: " + (texto != null ? texto.getTextContent() : ""));
        }
        Element resultado = primerElemento(cuerpo);
        respuesta = resultado == null ? null : new SoapPrimitive(resultado.getTextContent());
    }

    private static Element primerElemento(Node padre) {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
