/*
 * Builds a DOM with one parameter element per entry; only Parameter instances get ctrl children,
 * and a null property value is written as an empty value attribute.
 */
package org.gardavan.configx.parameter.util;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.flowx.util.FlowMetadataUtils;
import org.gardavan.util.xml.XmlAccessException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the platform's parameter writer: the stand-in's own XML, written with the JDK's DOM,
 * {@code <parameters><parameter name="a"><ctrl name="c_Desc" value="..."/></parameter></parameters>}.
 */
public abstract class ParameterUtils {

    public static String toXmlString(List<Parameterization> parameters) throws XmlAccessException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = (Element) doc.appendChild(doc.createElement("parameters"));
            for (Parameterization parameterization : parameters) {
                Element element = (Element) root.appendChild(doc.createElement("parameter"));
                element.setAttribute("name", parameterization.getName());
                if (parameterization instanceof Parameter) {
                    for (Map.Entry<String, String> entry : ((Parameter) parameterization).getCtrlProperties().entrySet()) {
                        Element ctrl = (Element) element.appendChild(doc.createElement("ctrl"));
                        ctrl.setAttribute("name", entry.getKey());
                        ctrl.setAttribute("value", entry.getValue() == null ? "" : entry.getValue());
                    }
                }
            }
            return FlowMetadataUtils.document2String(doc);
        } catch (Exception e) {
            throw new XmlAccessException(e);
        }
    }
}
