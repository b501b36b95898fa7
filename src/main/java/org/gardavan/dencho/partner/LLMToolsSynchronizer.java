/*
 * Mirrors API entries into an LLM tool list held behind named flows, invoked through
 * DenchoApiGateway under the caller's principal. Creation and update both send the entry,
 * converted to an LLMToolEntry, to the write flow; deletion sends only the name to the delete
 * flow; queryLLMTools sends a question to the read flow and decodes the returned row set. Every
 * public method runs in a transaction rolled back on any Throwable.
 */
package org.gardavan.dencho.partner;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.datax.sd.PlRowSet;
import org.gardavan.dencho.aep.ApiEntry;
import org.gardavan.dencho.service.ApiEntrySynchronizer;
import org.gardavan.dencho.service.DenchoApiGateway;
import org.gardavan.moo.opa.LLMToolEntry;
import org.gardavan.moo.opa.ParameterEntry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("LLMToolsSynchronizer")
@Transactional(rollbackFor = Throwable.class)
public class LLMToolsSynchronizer implements ApiEntrySynchronizer {

    /**
     * Flow ids for read, write and delete, the parameter keys those flows take, and the scope name
     * returned by getScopeName.
     */
    public static final String DEF_SYNC_R_APIFLOW_ID = "readLLMTools";
    public static final String PARAM_LLM_TOOL_NAME = "name";
    public static final String PARAM_LLM_TOOL_DESCRIPTION = "description";
    public static final String PARAM_LLM_TOOL = "tool";
    public static final String PARAM_QUESTION = "question";
    public static final String DEF_SYNC_W_APIFLOW_ID = "writeLLMTools";
    public static final String DEF_SYNC_D_APIFLOW_ID = "deleteLLMTools";
    public static final String DEF_SCOPE_NAME = "LLM_TOOLS";

    @Autowired
    protected DenchoApiGateway denchoApiGateway;

    @Override
    public String getScopeName() {
        return DEF_SCOPE_NAME;
    }

    @Override
    public void createApiEntry(String principal, ApiEntry apiEntry) {
        LLMToolEntry llmToolEntry = toLLMToolEntry(apiEntry);
        Map<String, Object> paramMap = new HashMap<>();
        // The write flow receives name and description as separate parameters alongside the whole
        // entry serialized to JSON under the tool key.
        paramMap.put(PARAM_LLM_TOOL_NAME, llmToolEntry.getName());
        paramMap.put(PARAM_LLM_TOOL_DESCRIPTION, llmToolEntry.getDescription());
        Gson gson = new Gson();
        paramMap.put(PARAM_LLM_TOOL, gson.toJson(llmToolEntry));
        denchoApiGateway.call(principal, DEF_SYNC_W_APIFLOW_ID, paramMap, new HashMap<>());
    }

    /**
     * Parameter order follows apiEntry.getParameters(); each Parameterization is cast to
     * Parameter, so any other implementation throws ClassCastException. An entry with two
     * parameters yields two ParameterEntry objects in the same order.
     */
    protected LLMToolEntry toLLMToolEntry(ApiEntry apiEntry) {
        LLMToolEntry llmToolEntry = new LLMToolEntry();
        llmToolEntry.setName(apiEntry.getName());
        llmToolEntry.setDescription(apiEntry.getDescription());
        List<ParameterEntry> parameterEntries = new LinkedList<>();
        for (Parameterization parameterization : apiEntry.getParameters()) {
            parameterEntries.add(new ParameterEntry((Parameter) parameterization));
        }
        llmToolEntry.setParameters(parameterEntries);
        return llmToolEntry;
    }

    @Override
    public void updateApiEntry(String principal, ApiEntry apiEntry) {
        // Update reuses the write flow unchanged, so create and update send identical parameters.
        createApiEntry(principal, apiEntry);
    }

    @Override
    public void deleteApiEntry(String principal, String name) {
        Map<String, Object> paramMap = new HashMap<>();
        // Deletion is by name: the entry's name, which is its alias, fills the "name" parameter.
        paramMap.put(PARAM_LLM_TOOL_NAME, name);
        denchoApiGateway.call(principal, DEF_SYNC_D_APIFLOW_ID, paramMap, new HashMap<>());
    }

    public List<LLMToolEntry> queryLLMTools(String principal, String question) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put(PARAM_QUESTION, question);
        String result = denchoApiGateway.call(principal, DEF_SYNC_R_APIFLOW_ID, paramMap, new HashMap<>());
        Gson gson = new Gson();
        // The flow result is read as a PlRowSet JSON document; a getColumnIndex of -1 means the
        // tool column is missing and the read flow is rejected.
        PlRowSet plRowSet = gson.fromJson(result, PlRowSet.class);
        int inx = plRowSet.getColumnSetMetadata().getColumnIndex(PARAM_LLM_TOOL);
        if (inx == -1) {
            throw new IllegalArgumentException(String.format("The flow of '%s' is invalid!", DEF_SYNC_R_APIFLOW_ID));
        }
        List<LLMToolEntry> toolEntries = new LinkedList<>();
        // Null or empty tool cells are skipped, so three rows with one empty cell give two
        // entries; a cell that is not a String fails the cast.
        for (Object[] row : plRowSet.getRows()) {
            String json = (String) row[inx];
            if (StringUtils.isEmpty(json)) {
                continue;
            }
            toolEntries.add(gson.fromJson(json, LLMToolEntry.class));
        }
        return toolEntries;
    }
}
