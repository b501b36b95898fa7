package org.gardavan.sengee.service;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gardavan.sengee.domain.VersionType;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.dto.DtoProcessGraphMemento;
import org.gardavan.sengee.dto.DtoVariable;
import org.springframework.stereotype.Service;

/**
 * Plain stand-in for the host's graph service, in memory. A released graph's memento id is its
 * graph id.
 */
@Service
public class ProcessGraphService {
    protected static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    protected Map<String, DtoProcessGraph> graphs = new ConcurrentHashMap<>();
    protected Set<String> released = ConcurrentHashMap.newKeySet();

    /**
     * Null when there is no such graph.
     */
    public DtoProcessGraph get(String id) {
        return graphs.get(id);
    }

    public DtoProcessGraph create(DtoProcessGraph dtoProcessGraph, String principal, String comment, boolean overwrite) {
        graphs.put(dtoProcessGraph.getId(), dtoProcessGraph);
        return dtoProcessGraph;
    }

    public DtoProcessGraph release(String principal, String id, String comment) {
        DtoProcessGraph dtoProcessGraph = graphs.get(id);
        if (dtoProcessGraph != null) {
            released.add(id);
        }
        return dtoProcessGraph;
    }

    /**
     * Only a released graph has a memento.
     */
    public DtoProcessGraphMemento getMemento(String mementoId) {
        return released.contains(mementoId) ? new DtoProcessGraphMemento(VersionType.RELEASE) : null;
    }

    public DtoProcessGraph getByMementoId(String mementoId) {
        return released.contains(mementoId) ? graphs.get(mementoId) : null;
    }

    /**
     * A variable a ${name} in the graph.
     */
    public Set<DtoVariable> listVariables(String id) {
        Set<String> names = new LinkedHashSet<>();
        Matcher matcher = VARIABLE.matcher(graphs.get(id).getGraphXml());
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        Set<DtoVariable> variables = new LinkedHashSet<>();
        names.forEach(name -> variables.add(new DtoVariable(name, name)));
        return variables;
    }

    public String getColumnMetadataSet(String id) {
        DtoProcessGraph dtoProcessGraph = graphs.get(id);
        return dtoProcessGraph == null ? null : dtoProcessGraph.getColumnMetadataSet();
    }
}
