/*
 * Plain mutable holder whose getters return the live collections, which the XML reader and writer
 * fill and read directly.
 */
package org.gardavan.flowx.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's graph metadata: nodes (id, operator, params in order), comments by
 * id and links as {from, to}.
 */
public class FlowNodeMetadata {
    protected List<Node> nodes = new ArrayList<>();
    protected Map<String, String> comments = new LinkedHashMap<>();
    protected List<String[]> links = new ArrayList<>();

    public List<Node> getNodes() {
        return nodes;
    }

    public Map<String, String> getComments() {
        return comments;
    }

    public List<String[]> getLinks() {
        return links;
    }

    public static class Node {
        protected String id;
        protected String operator;
        protected Map<String, String> params = new LinkedHashMap<>();

        public Node(String id, String operator) {
            this.id = id;
            this.operator = operator;
        }

        public String getId() {
            return id;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public Map<String, String> getParams() {
            return params;
        }
    }
}
