/*
 * Parses and writes the flow XML with the JDK DOM; both directions wrap any failure in
 * XmlAccessException, and document2String also serves ParameterUtils.
 */
package org.gardavan.flowx.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.gardavan.util.xml.XmlAccessException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the platform's graph reader and writer, over the stand-in's own XML (JDK DOM):
 * {@code <flow><node id="n1" operator="echo"><param name="text" value="Hi ${who}"/></node>
 * <comment id="c1">note</comment><link from="n1" to="n2"/></flow>}.
 */
public abstract class FlowMetadataUtils {

    public static FlowNodeMetadata loadFlowNodeMetadataFromString(String xml) throws XmlAccessException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            FlowNodeMetadata metadata = new FlowNodeMetadata();
            NodeList nodes = root.getElementsByTagName("node");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                FlowNodeMetadata.Node node = new FlowNodeMetadata.Node(element.getAttribute("id"), element.getAttribute("operator"));
                // getElementsByTagName searches all descendants, so these are the params under
                // this node element; a repeated param name keeps its last value at the first one's
                // position in the map.
                NodeList params = element.getElementsByTagName("param");
                for (int j = 0; j < params.getLength(); j++) {
                    Element param = (Element) params.item(j);
                    node.getParams().put(param.getAttribute("name"), param.getAttribute("value"));
                }
                metadata.getNodes().add(node);
            }
            NodeList comments = root.getElementsByTagName("comment");
            for (int i = 0; i < comments.getLength(); i++) {
                Element comment = (Element) comments.item(i);
                metadata.getComments().put(comment.getAttribute("id"), comment.getTextContent());
            }
            NodeList links = root.getElementsByTagName("link");
            for (int i = 0; i < links.getLength(); i++) {
                Element link = (Element) links.item(i);
                metadata.getLinks().add(new String[]{link.getAttribute("from"), link.getAttribute("to")});
            }
            return metadata;
        } catch (Exception e) {
            throw new XmlAccessException(e);
        }
    }

    public static String flowNodeMetadata2String(FlowNodeMetadata metadata) throws XmlAccessException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = (Element) doc.appendChild(doc.createElement("flow"));
            for (FlowNodeMetadata.Node node : metadata.getNodes()) {
                Element element = (Element) root.appendChild(doc.createElement("node"));
                element.setAttribute("id", node.getId());
                element.setAttribute("operator", node.getOperator());
                for (Map.Entry<String, String> entry : node.getParams().entrySet()) {
                    Element param = (Element) element.appendChild(doc.createElement("param"));
                    param.setAttribute("name", entry.getKey());
                    param.setAttribute("value", entry.getValue());
                }
            }
            for (Map.Entry<String, String> entry : metadata.getComments().entrySet()) {
                Element comment = (Element) root.appendChild(doc.createElement("comment"));
                comment.setAttribute("id", entry.getKey());
                comment.setTextContent(entry.getValue());
            }
            for (String[] link : metadata.getLinks()) {
                Element element = (Element) root.appendChild(doc.createElement("link"));
                element.setAttribute("from", link[0]);
                element.setAttribute("to", link[1]);
            }
            return document2String(doc);
        } catch (Exception e) {
            throw new XmlAccessException(e);
        }
    }

    /**
     * The document's XML text, without a declaration.
     */
    public static String document2String(Document doc) throws Exception {
        StringWriter writer = new StringWriter();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * Drops the links whose ends name no node.
     */
    public static void removeOrphans(FlowNodeMetadata metadata) {
        Set<String> ids = metadata.getNodes().stream().map(FlowNodeMetadata.Node::getId).collect(Collectors.toSet());
        // With nodes n1 and n2 and links {n1,n2} and {n2,n3}, the second link is dropped because
        // n3 names no node.
        metadata.getLinks().removeIf(link -> !ids.contains(link[0]) || !ids.contains(link[1]));
    }
}
