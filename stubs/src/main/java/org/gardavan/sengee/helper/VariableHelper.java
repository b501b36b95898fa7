package org.gardavan.sengee.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.sengee.domain.core.GeeGraphVariable;

/**
 * Stand-in for the platform's variable helper: a Parameter a variable, its description as c_Desc.
 */
public abstract class VariableHelper {

    public static List<Parameterization> toParameters(Set<GeeGraphVariable> variables) {
        List<Parameterization> parameters = new ArrayList<>();
        for (GeeGraphVariable variable : variables) {
            Parameter parameter = new Parameter();
            parameter.setName(variable.getName());
            parameter.addCtrlProperty("c_Desc", variable.getDescription());
            parameters.add(parameter);
        }
        return parameters;
    }
}
