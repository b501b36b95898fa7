package org.gardavan.sengee.helper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.flowx.metadata.FlowNodeMetadata;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Stand-in for the platform's graph helpers. An operator the wicket does not know keeps its name
 * and needs no jar.
 */
public abstract class ProcessGraphHelper {
    public static final String PUBLIC_COMPONENT = "public";

    public static void stripOffComment(FlowNodeMetadata metadata) {
        metadata.getComments().clear();
    }

    /**
     * Component name to the jar names of the graph's operators; the jars of an operator with no
     * component are shared, under "public".
     */
    public static Map<String, Set<String>> assemblyDependencies(FlowNodeMetadata metadata, String framework,
            OperatorWicket operatorWicket) {
        Map<String, Set<String>> dependencies = new HashMap<>();
        for (FlowNodeMetadata.Node node : metadata.getNodes()) {
            OperatorWicket.Operator operator = operatorWicket.getOperators().get(node.getOperator());
            if (operator != null) {
                String component = StringUtils.defaultIfBlank(operator.getComponent(), PUBLIC_COMPONENT);
                dependencies.computeIfAbsent(component, key -> new LinkedHashSet<>()).addAll(operator.getJars());
            }
        }
        return dependencies;
    }

    public static void replaceOperatorName2Clazz(FlowNodeMetadata metadata, String framework,
            OperatorWicket operatorWicket) {
        for (FlowNodeMetadata.Node node : metadata.getNodes()) {
            OperatorWicket.Operator operator = operatorWicket.getOperators().get(node.getOperator());
            if (operator != null && operator.getClazz() != null) {
                node.setOperator(operator.getClazz());
            }
        }
    }

    /**
     * ${name} becomes the XML-escaped value (a null value gives ""); unknown names stay.
     */
    public static String replacePlaceholders(String xml, Map<String, Object> values) {
        return new PropertyPlaceholderHelper("${", "}", null, true).replacePlaceholders(xml, name -> {
            if (values == null || !values.containsKey(name)) {
                return null;
            }
            Object value = values.get(name);
            return value == null ? "" : StringUtils.replaceEach(value.toString(),
                    new String[]{"&", "<", ">", "\"", "'"}, new String[]{"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"});
        });
    }
}
