package org.gardavan.sengee.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host's operator registry, read from the host's settings under
 * sengee.wicket.operators: class, component and jars by operator name.
 */
@Component
@ConfigurationProperties("sengee.wicket")
public class OperatorWicket {
    protected Map<String, Operator> operators = new HashMap<>();

    public Map<String, Operator> getOperators() {
        return operators;
    }

    public void setOperators(Map<String, Operator> operators) {
        this.operators = operators;
    }

    /**
     * An operator's class, its component (none: its jars are shared) and its jar names.
     */
    public static class Operator {
        protected String clazz;
        protected String component;
        protected List<String> jars = new ArrayList<>();

        public String getClazz() {
            return clazz;
        }

        public void setClazz(String clazz) {
            this.clazz = clazz;
        }

        public String getComponent() {
            return component;
        }

        public void setComponent(String component) {
            this.component = component;
        }

        public List<String> getJars() {
            return jars;
        }

        public void setJars(List<String> jars) {
            this.jars = jars;
        }
    }
}
