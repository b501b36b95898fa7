/*
 * Stores and serves API entry points, and mirrors each create, update and delete to
 * ApiEntrySynchronizer instances chosen by the entry's application scope. An entry is one of three
 * kinds. FLOW points at a released API-flow process graph, INNER at the service URLs of a bundle,
 * and REMOTE at explicit URLs with an HTTP method. fillApiEntry checks and stores the fields for
 * each kind. The parameter list is stored as JSON and URLs are joined with newlines, and toDto
 * turns both back into DTO form. At startup init listens for API group deletion, registers the LLM
 * tools synchronizer and seeds flow entries from files.
 */
package org.gardavan.dencho.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.gardavan.base.io.ResourceNotFoundException;
import org.gardavan.base.types.DataTypeUtils;
import org.gardavan.configx.parameter.Parameter;
import org.gardavan.configx.parameter.Parameterization;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.datax.sd.ColumnSetMetadata;
import org.gardavan.datax.util.sd.RowSetUtils;
import org.gardavan.dencho.aep.ApiEntry;
import org.gardavan.dencho.aep.BodyType;
import org.gardavan.dencho.aep.InnerApi;
import org.gardavan.dencho.aep.MethodType;
import org.gardavan.dencho.domain.ApiEntryPoint;
import org.gardavan.dencho.domain.ApiType;
import org.gardavan.dencho.dto.DtoApiEntry;
import org.gardavan.dencho.dto.DtoParameter;
import org.gardavan.dencho.partner.LLMToolsSynchronizer;
import org.gardavan.dencho.repository.ApiEntryPointRepository;
import org.gardavan.dencho.utils.JsonUtils;
import org.gardavan.footstone.dizoo.utils.GsonUtils;
import org.gardavan.lang.util.PropertyPlaceholder;
import org.gardavan.sengee.SengeeResourceConstants;
import org.gardavan.sengee.dev.ComputionFramework;
import org.gardavan.sengee.domain.GeeGroup;
import org.gardavan.sengee.domain.ProcessType;
import org.gardavan.sengee.domain.VersionType;
import org.gardavan.sengee.domain.core.GeeGraphVariable;
import org.gardavan.sengee.dto.DtoMooService;
import org.gardavan.sengee.dto.DtoParamsFragment;
import org.gardavan.sengee.dto.DtoProcessGraph;
import org.gardavan.sengee.dto.DtoProcessGraphMemento;
import org.gardavan.sengee.dto.DtoVariable;
import org.gardavan.sengee.exception.SengeeRuntimeException;
import org.gardavan.sengee.helper.VariableHelper;
import org.gardavan.sengee.repository.MooServiceRepository;
import org.gardavan.sengee.service.BundleService;
import org.gardavan.sengee.service.GroupDeleteListener;
import org.gardavan.sengee.service.GroupService;
import org.gardavan.sengee.service.JobAuthService;
import org.gardavan.sengee.service.ModelMgmtService;
import org.gardavan.sengee.service.ProcessGraphService;
import org.gardavan.sengee.service.ServiceManagerHelper;
import org.gardavan.sengee.util.GeeLifeFiller;
import org.gardavan.sengee.util.GroupFiller;
import org.gardavan.sengee.util.GroupResourceValidator;
import org.gardavan.sengee.util.ResourceValidateHelper;
import org.gardavan.sengee.util.SengeeColumnSetMetadataUtils;
import org.gardavan.util.xml.XmlAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ort.datayoo.footstone.dizoo.web.DtoUtils;

/**
 * Each public method runs in a transaction that rolls back on any Throwable. So a synchronizer
 * failure that propagates (a single named scope) also undoes the entry just saved, while failures
 * under "*" are only logged.
 */
@Service
@Transactional(rollbackFor = Throwable.class)
public class ApiEntryManager implements ApiService, GroupDeleteListener, InnerApiSupplier {

    protected static Logger logger = LoggerFactory
            .getLogger(ApiEntryManager.class);

    @Autowired
    protected ApiEntryPointRepository apiEntryPointRepository;

    @Autowired
    protected DenchoApiGateway denchoApiGateway;

    @Autowired
    protected GroupService groupService;

    @Autowired
    protected ModelMgmtService modelService;

    @Autowired
    protected BundleService bundleService;

    @Autowired
    protected ProcessGraphService processGraphService;

    @Autowired
    protected MooServiceRepository mooServiceRepository;

    @Autowired
    protected ServiceManagerHelper serviceManagerHelper;

    @Autowired
    protected JobAuthService jobAuthService;

    @Autowired
    protected LLMToolsSynchronizer llmToolsSynchronizer;

    @Value("${sengee.dencho.path:./config/dencho}")
    private String denchoPath;

    /**
     * Keyed by scope name. An applicationScope of "*" reaches every value, and a scope with no key
     * here skips synchronization without error.
     */
    protected Map<String, ApiEntrySynchronizer> synchronizerMap = new HashMap<>();

    /**
     * Lists come back with the highest ordinal first.
     */
    protected Sort descSort = Sort.by(Sort.Order.desc("ordinal"));

    /**
     * The synchronizer is put into the map before seeding, so any create made during seeding can
     * already find it.
     */
    @PostConstruct
    @Transactional(rollbackFor = Throwable.class)
    public void init() throws IOException {
        // Deleting a group of resource type "/ApiGrp" calls back onGroupDeleted.
        groupService.addDeleteListener("/ApiGrp", this);
        //预置列表同步器
        synchronizerMap.put(llmToolsSynchronizer.getScopeName(),
                llmToolsSynchronizer);
        //加载预置管线
        initLLMTools();
    }

    /**
     * Seeds one API flow per "*.flow" file in denchoPath. The file base name is used as graph id,
     * alias and API entry id. Graphs and entries that already exist are skipped, so restarts do
     * not duplicate them. A missing denchoPath seeds nothing.
     */
    private void initLLMTools() throws IOException {
        // listFiles returns null when denchoPath is not a readable directory. The filter is
        // case-sensitive, so "x.FLOW" is ignored.
        File[] files = new File(denchoPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.endsWith(".flow");
            }
        });
        if (files == null) {
            return;
        }
        for (File file : files) {
            String json;
            try (FileInputStream inputStream = new FileInputStream(file)) {
                json = IOUtils.toString(inputStream,
                        Charset.forName("utf-8"));
            }
            // Strips the last ".flow", for example "weather.flow" becomes "weather" and
            // "a.flow.flow" becomes "a.flow".
            String name = file.getName().substring(0,
                    file.getName().lastIndexOf(".flow"));
            // The file is only parsed when no graph with this id exists yet.
            DtoProcessGraph dtoProcessGraph = processGraphService.get(name);
            if (dtoProcessGraph == null) {
                // The file holds a JSON array of graphs and only the first is used. An empty array
                // throws and aborts init.
                List<DtoProcessGraph> list = GsonUtils.toList(DtoProcessGraph[].class, json);
                Validate.notEmpty(list);
                dtoProcessGraph = list.get(0);
                dtoProcessGraph.setId(name);
                dtoProcessGraph.setAlias(name);
                dtoProcessGraph.setComputionFramework(ComputionFramework.oyez);
                dtoProcessGraph.setGraphType(ProcessType.APIFLOW.name());
                dtoProcessGraph.setGroupId(SengeeResourceConstants.DEF_SPACE_PROCESS_GROUP_ID);
                // The graph is created and then released, because fillApiEntry, reached through
                // create below, accepts only a graph whose memento is a RELEASE version of type
                // APIFLOW.
                processGraphService.create(dtoProcessGraph,
                        name, name, false);
                dtoProcessGraph = processGraphService.release("::", name, "apiflow");
            }
            // Checked separately from the graph, so an entry missing for an already existing graph
            // is still created.
            DtoApiEntry dtoApiEntry = get(name);
            if (dtoApiEntry == null) {
                dtoApiEntry = new DtoApiEntry();
                dtoApiEntry.setApiGraphId(name);
                dtoApiEntry.setApiType(ApiType.FLOW);
                dtoApiEntry.setId(name);
                dtoApiEntry.setAlias(name);
                dtoApiEntry.setGroupId(SengeeResourceConstants.DEF_SPACE_API_GROUP_ID);
                // The entry's parameters are copied from the graph's variables, so callers see the
                // flow's inputs.
                Set<DtoVariable> dtoVariables = processGraphService.listVariables(name);
                List<DtoParameter> dtoParameters = DtoUtils.copyArray(DtoParameter.class, dtoVariables);
                dtoApiEntry.setParameterList(dtoParameters);
                dtoApiEntry.setPrincipal("::");
                create(dtoApiEntry);
                logger.info("Seeded the api flow '{}'", name);
            }
        }
    }

    public void syncApiGraph(String apiEntryId, String graphId) {

    }

    /**
     * The entity is looked up by dtoApiEntry.getId(). The gateway then gets the caller's
     * principal, the stored id, the DTO's map params and a new empty map.
     */
    @Override
    public String call(String id, DtoApiEntry dtoApiEntry) {
        ApiEntryPoint apiEntryPoint = apiEntryPointRepository
                .getOne(dtoApiEntry.getId());
        return denchoApiGateway.call(dtoApiEntry.getPrincipal(),
                apiEntryPoint.getId(), dtoApiEntry.getMapParams(),
                new HashMap<>());

    }

    /**
     * Steps run in order: group check, alias uniqueness, copy and fill, save, then sync. A check
     * that fails stops creation before anything is written.
     */
    @Override
    public DtoApiEntry create(DtoApiEntry dtoApiEntry) {
        GeeGroup geeGroup = serviceManagerHelper.getAndCheckGroup(dtoApiEntry.getGroupId());
        // Only groups of resource type "/ApiGrp" may hold entries; any other group fails with
        // "error group".
        if (!geeGroup.getResourceType().equals("/ApiGrp")) {
            throw new SengeeRuntimeException("error group");
        }
        // Looks up any entry in the same group with the same alias and passes it, with this id, to
        // validateUnique under message key 00000302.msg.
        validateAliasRepeated(dtoApiEntry.getId(),
                dtoApiEntry.getAlias(), dtoApiEntry.getGroupId());
        // Read before copying because fillApiEntry branches on it; a null type ends in the
        // exception of its last branch.
        ApiType apiType = dtoApiEntry.getApiType();
        ApiEntryPoint apiEntryPoint = DtoUtils.copyObject(ApiEntryPoint.class,
                dtoApiEntry);
        GeeLifeFiller.onCreated(apiEntryPoint, dtoApiEntry.getPrincipal());
        GroupFiller.fill(geeGroup, apiEntryPoint);
        fillApiEntry(dtoApiEntry, apiType, apiEntryPoint);
        // Flushed before synchronizing, so database errors surface before any synchronizer is
        // notified.
        apiEntryPointRepository.saveAndFlush(apiEntryPoint);
        //同步
        syncCreateApiEntry(dtoApiEntry);
        // Built from the entity, so the result shows stored values such as the POST/JSON forced on
        // INNER entries.
        return toDto(apiEntryPoint);
    }

    /**
     * With an empty scope nothing is synced. With "*" every synchronizer is tried and each failure
     * is logged without stopping the others. With a named scope only that synchronizer is called,
     * and its exception propagates.
     */
    protected void syncCreateApiEntry(DtoApiEntry dtoApiEntry) {
        String applicationScope = dtoApiEntry.getApplicationScope();
        if (StringUtils.isEmpty(applicationScope)) {
            //如果配置的为空，则不做同步
            return;
        }
        // Built once and handed to every synchronizer.
        ApiEntry apiEntry = toApiEntry(dtoApiEntry);
        if (applicationScope.equals("*")) {
            //所有AI应用同步
            for (ApiEntrySynchronizer apiEntrySynchronizer : synchronizerMap.values()) {
                try {
                    apiEntrySynchronizer.createApiEntry(dtoApiEntry.getPrincipal(), apiEntry);
                } catch (Throwable t) {
                    logger.warn(String.format("Sync to '%s' scope failed!",
                            apiEntrySynchronizer.getScopeName()), t);
                }
            }
        } else {
            //指定AI应用同步
            ApiEntrySynchronizer apiEntrySynchronizer = synchronizerMap
                         .get(applicationScope);
            if (apiEntrySynchronizer == null) {
                return;
            }
            apiEntrySynchronizer.createApiEntry(dtoApiEntry.getPrincipal(), apiEntry);
        }

    }

    /**
     * Shared by create and update. Common fields are copied first, then the fields for the given
     * kind are checked and set. Any type other than FLOW, INNER or REMOTE, null included, throws.
     */
    private void fillApiEntry(DtoApiEntry dtoApiEntry, ApiType apiType,
                              ApiEntryPoint apiEntryPoint) {
        apiEntryPoint.setParameters(GsonUtils.toJson(dtoApiEntry.getParameterList()));
        apiEntryPoint.setHeadersTemplate(JsonUtils.toJson(dtoApiEntry.getHeadersTemplateMap()));
        apiEntryPoint.setParametersTemplate(JsonUtils.toJson(dtoApiEntry.getParametersTemplateMap()));
        apiEntryPoint.setBodyTemplate(dtoApiEntry.getBodyTemplate());
        apiEntryPoint.setAlias(dtoApiEntry.getAlias());
        // Name always mirrors alias; delete later hands getName() to synchronizers, matching the
        // name toApiEntry sends on create and update.
        apiEntryPoint.setName(dtoApiEntry.getAlias());
        apiEntryPoint.setDescription(dtoApiEntry.getDescription());
        apiEntryPoint.setCharset(dtoApiEntry.getCharset());
        apiEntryPoint.setBodyType(dtoApiEntry.getBodyType());
        apiEntryPoint.setResultType(dtoApiEntry.getResultType());
        apiEntryPoint.setResultExample(dtoApiEntry.getResultExample());
        apiEntryPoint.setColumnSetMetadata(dtoApiEntry.getColumnSetMetadata());
        apiEntryPoint.setApplicationScope(dtoApiEntry.getApplicationScope());
        // A FLOW entry needs a non-blank graph id whose memento exists, is a RELEASE version and
        // belongs to an APIFLOW graph. Validate throws on the first unmet condition.
        if (apiType == ApiType.FLOW) {
            Validate.notBlank(dtoApiEntry.getApiGraphId());
            DtoProcessGraphMemento memento = processGraphService
                    .getMemento(dtoApiEntry.getApiGraphId());
            Validate.notNull(memento);
            Validate.isTrue(memento.getVersionType() == VersionType.RELEASE);
            DtoProcessGraph dtoProcessGraph = processGraphService
                    .getByMementoId(dtoApiEntry.getApiGraphId());
            Validate.isTrue(ProcessType.APIFLOW.name()
                    .equals(dtoProcessGraph.getGraphType()));
            apiEntryPoint.setApiGraphId(dtoApiEntry.getApiGraphId());
        } else if (apiType == ApiType.INNER) {
            // Overrides the body type copied above, so INNER entries are always POST with a JSON
            // body whatever the DTO says.
            apiEntryPoint.setMethod(MethodType.POST);
            apiEntryPoint.setBodyType(BodyType.JSON);
            Validate.notBlank(dtoApiEntry.getApiGraphId());
            // For example, a bundle with services at URLs a and b stores "a\nb".
            List<String> urls = getBundleUrls(dtoApiEntry.getApiGraphId());
            apiEntryPoint.setApiGraphId(dtoApiEntry.getApiGraphId());
            apiEntryPoint.setApiUrls(StringUtils.join(urls, '\n'));
        } else if (apiType == ApiType.REMOTE) {
            // The array must be non-empty and a method is required. Blank items are dropped, so
            // ["u1", " ", "u2"] is stored as "u1\nu2".
            Validate.notEmpty(dtoApiEntry.getApiUrlArray());
            Validate.notNull(dtoApiEntry.getMethod());
            List<String> list = Arrays.stream(dtoApiEntry.getApiUrlArray())
                    .filter(s -> StringUtils.isNotBlank(s))
                    .collect(Collectors.toList());
            apiEntryPoint.setApiUrls(StringUtils.join(list, '\n'));
            apiEntryPoint.setMethod(dtoApiEntry.getMethod());
        } else {
            throw new SengeeRuntimeException("");
        }
    }

    /**
     * One REST URL per service of the bundle, in the order bundleService returns them.
     */
    private List<String> getBundleUrls(String bundleId) {
        List<DtoMooService> mooServices = bundleService
                .getMooServices(bundleId);
        return mooServices.stream()
                .map(DtoMooService::getRestUrl)
                .collect(Collectors.toList());
    }

    private void validateAliasRepeated(String apiId, String alias, String groupId) {
        ApiEntryPoint apiEntryPoint = apiEntryPointRepository
                .findByGroupAndAlias(groupId, alias);
        ResourceValidateHelper.validateUnique(apiId, apiEntryPoint,
                "00000302.msg", new String[]{alias});
    }


    /**
     * initLLMTools and checkAndGet treat a null result as "no such entry".
     */
    @Override
    public DtoApiEntry get(String id) {
        ApiEntryPoint apiEntryPoint = apiEntryPointRepository.findById(id)
                .orElse(null);
        return toDto(apiEntryPoint);
    }

    /**
     * Parameters are decoded from their JSON. The URL array and both template maps are restored
     * only when apiUrls is not blank, so an entry without URLs gets none of them from this
     * callback.
     */
    protected DtoApiEntry toDto(ApiEntryPoint apiEntryPoint) {
        return DtoUtils.copyObject(DtoApiEntry.class, apiEntryPoint, (source, copy) -> {
            ApiEntryPoint entryPoint = (ApiEntryPoint) source;
            DtoApiEntry dtoApiEntry = (DtoApiEntry) copy;
            dtoApiEntry.setParameterList(GsonUtils.toList(DtoParameter[].class,
                    entryPoint.getParameters()));
            if (StringUtils.isNotBlank(entryPoint.getApiUrls())) {
                // Reverses the newline join in fillApiEntry; StringUtils.split drops empty tokens.
                dtoApiEntry.setApiUrlArray(StringUtils.split(entryPoint.getApiUrls(), '\n'));
                // LinkedHashMap keeps the template keys in their stored order.
                dtoApiEntry.setParametersTemplateMap(JsonUtils.fromJson(LinkedHashMap.class,
                        entryPoint.getParametersTemplate()));
                dtoApiEntry.setHeadersTemplateMap(JsonUtils.fromJson(LinkedHashMap.class,
                        entryPoint.getHeadersTemplate()));
            }
        });
    }

    /**
     * Same lookup as get, but a missing id throws ResourceNotFoundException instead of returning
     * null.
     */
    @Override
    public DtoApiEntry checkAndGet(String id) {
        DtoApiEntry dtoApiEntry = get(id);
        if (dtoApiEntry == null) {
            throw new ResourceNotFoundException(String.format("The api entry of '%s' doesn't existed!", id));
        }
        return dtoApiEntry;
    }

    /**
     * Kind and group come from the stored entity, so an update cannot change them. Alias
     * uniqueness is checked within the stored group, and an unknown id returns null.
     */
    @Override
    public DtoApiEntry update(DtoApiEntry dtoApiEntry) {
        ApiEntryPoint apiEntryPoint = apiEntryPointRepository.findById(dtoApiEntry.getId())
                .orElse(null);
        // Checked before the existence test, so a blank alias throws even for an unknown id.
        Validate.notEmpty(dtoApiEntry.getAlias());
        if (apiEntryPoint == null) {
            return null;
        }
        validateAliasRepeated(apiEntryPoint.getId(),
                dtoApiEntry.getAlias(), apiEntryPoint.getGroup().getId());
        GeeLifeFiller.onUpdated(apiEntryPoint, dtoApiEntry.getPrincipal());
        fillApiEntry(dtoApiEntry, apiEntryPoint.getApiType(), apiEntryPoint);
        apiEntryPointRepository.saveAndFlush(apiEntryPoint);
        syncUpdateApiEntry(dtoApiEntry);
        return toDto(apiEntryPoint);
    }

    /**
     * Same scope rules as syncCreateApiEntry, calling updateApiEntry instead.
     */
    protected void syncUpdateApiEntry(DtoApiEntry dtoApiEntry) {
        String applicationScope = dtoApiEntry.getApplicationScope();
        if (StringUtils.isEmpty(applicationScope)) {
            return;
        }
        ApiEntry apiEntry = toApiEntry(dtoApiEntry);
        if (applicationScope.equals("*")) {
            for (ApiEntrySynchronizer apiEntrySynchronizer : synchronizerMap.values()) {
                try {
                    apiEntrySynchronizer.updateApiEntry(dtoApiEntry.getPrincipal(), apiEntry);
                } catch (Throwable t) {
                    logger.warn(String.format("Sync to '%s' scope failed!",
                            apiEntrySynchronizer.getScopeName()), t);
                }
            }
        } else {
            ApiEntrySynchronizer apiEntrySynchronizer = synchronizerMap.get(applicationScope);
            if (apiEntrySynchronizer == null) {
                return;
            }
            apiEntrySynchronizer.updateApiEntry(dtoApiEntry.getPrincipal(), apiEntry);
        }
    }

    /**
     * The parameter list must not be null, since the loop iterates it directly. The URL array is
     * only set when the DTO has one.
     */
    protected ApiEntry toApiEntry(DtoApiEntry dtoApiEntry) {
        ApiEntry apiEntry = new ApiEntry();
        // Synchronizers know the entry by the name fillApiEntry stores, which is the alias.
        apiEntry.setName(dtoApiEntry.getAlias());
        apiEntry.setApplicationScope(dtoApiEntry.getApplicationScope());
        apiEntry.setMethod(dtoApiEntry.getMethod());
        apiEntry.setDescription(dtoApiEntry.getDescription());
        apiEntry.setTags(dtoApiEntry.getTags());
        if (dtoApiEntry.getApiUrlArray() != null) {
            apiEntry.setApiUrlArray(dtoApiEntry.getApiUrlArray());
        }
        List<Parameterization> params = new LinkedList<>();
        for (DtoParameter dtoParameter : dtoApiEntry.getParameterList()) {
            params.add(toParameter(dtoParameter));
        }
        apiEntry.setParameters(params);
        return apiEntry;
    }

    /**
     * Only the name and, as control property "c_Desc", the description are carried over.
     */
    protected Parameter toParameter(DtoParameter dtoParameter) {
        Parameter parameter = new Parameter();
        parameter.setName(dtoParameter.getName());
        parameter.addCtrlProperty("c_Desc", dtoParameter.getDescription());
        return parameter;
    }

    /**
     * An unknown id deletes nothing and notifies no synchronizer. The result is a plain copy of
     * the entity, without the JSON decoding toDto does.
     */
    @Override
    public DtoApiEntry delete(String principal, String id) {
        ApiEntryPoint apiEntryPoint = apiEntryPointRepository.findById(id)
                .orElse(null);
        if (apiEntryPoint != null) {
            apiEntryPointRepository.deleteById(id);
            syncDeleteApiEntry(principal, apiEntryPoint);
        }
        return DtoUtils.copyObject(DtoApiEntry.class, apiEntryPoint);
    }

    /**
     * Uses the stored scope and name, not a DTO, because the entity is all that remains after
     * deletion.
     */
    protected void syncDeleteApiEntry(String principal, ApiEntryPoint apiEntryPoint) {
        String applicationScope = apiEntryPoint.getApplicationScope();
        if (StringUtils.isEmpty(applicationScope)) {
            return;
        }
        if (applicationScope.equals("*")) {
            for (ApiEntrySynchronizer apiEntrySynchronizer : synchronizerMap.values()) {
                try {
                    apiEntrySynchronizer.deleteApiEntry(principal, apiEntryPoint.getName());
                } catch (Throwable t) {
                    logger.warn(String.format("Sync to '%s' scope failed!",
                            apiEntrySynchronizer.getScopeName()), t);
                }
            }
        } else {
            ApiEntrySynchronizer apiEntrySynchronizer = synchronizerMap.get(applicationScope);
            if (apiEntrySynchronizer == null) {
                return;
            }
            apiEntrySynchronizer.deleteApiEntry(principal, apiEntryPoint.getName());
        }
    }

    @Override
    public List<DtoApiEntry> list(String groupId, ApiType apiType) {
        // A null type lists every kind in the group.
        List<ApiEntryPoint> apiEntries = getApiByGroupId(groupId, apiType);
        return toDtoList(apiEntries);
    }


    /**
     * Returns the stored column metadata string as is, or null for an unknown id.
     */
    @Override
    public String getResultDescriptor(String id) {
        ApiEntryPoint apiEntryPoint = apiEntryPointRepository.findById(id)
                .orElse(null);
        if (apiEntryPoint != null) {
            return apiEntryPoint.getColumnSetMetadata();
        }
        return null;
    }

    /**
     * Turns the stored parameter JSON into an XML parameter fragment. Returns null when the entry
     * is missing or has blank parameters.
     */
    @Override
    public DtoParamsFragment getParamsFragment(String id) {
        ApiEntryPoint apiEntryPoint = apiEntryPointRepository.findById(id)
                .orElse(null);
        if (apiEntryPoint != null
                && !StringUtils.isBlank(apiEntryPoint.getParameters())) {
            // The JSON written from DtoParameter is read back as GeeGraphVariable. The
            // LinkedHashSet removes duplicates and keeps their order.
            List<GeeGraphVariable> list = GsonUtils.toList(GeeGraphVariable[].class,
                    apiEntryPoint.getParameters());
            List<Parameterization> parameters = VariableHelper
                    .toParameters(new LinkedHashSet<>(list));
            try {
                String xmlString = ParameterUtils.toXmlString(parameters);
                DtoParamsFragment dtoParamsFragment = new DtoParamsFragment();
                dtoParamsFragment.setGroupParameter(xmlString);
                return dtoParamsFragment;
            } catch (XmlAccessException e) {
                // Wrapped unchecked so the transaction rolls back and callers need no checked
                // exception.
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Keeps the repository's order, so descSort ordering reaches the caller.
     */
    protected List<DtoApiEntry> toDtoList(List<ApiEntryPoint> apiEntries) {
        List<DtoApiEntry> result = new LinkedList<>();
        for (ApiEntryPoint apiEntry : apiEntries) {
            result.add(toDto(apiEntry));
        }
        return result;
    }

    private List<ApiEntryPoint> getApiByGroupId(String groupId, ApiType apiType) {
        if (apiType != null) {
            return apiEntryPointRepository.findByGroupAndApiType(groupId, apiType, descSort);
        } else {
            return apiEntryPointRepository.findByGroup(groupId, descSort);
        }
    }

    /**
     * uri is the entry id, and a missing entry throws through Validate.notNull. REMOTE gives a
     * single string column, FLOW parses the graph's metadata string, and INNER asks the bundle per
     * port. portName is only used for INNER.
     */
    @Override
    public ColumnSetMetadata getColumnSetMetadata(String uri, String portName) {
        ApiEntryPoint apiEntryPoint = apiEntryPointRepository.findById(uri)
                .orElse(null);
        Validate.notNull(apiEntryPoint);
        String result = null;
        ApiType apiType = apiEntryPoint.getApiType();
        if (apiType == ApiType.REMOTE) {
            return SengeeColumnSetMetadataUtils.createSingleUnitMetadata(DataTypeUtils.STRING_TYPE);
        } else if (apiType == ApiType.FLOW) {
            result = processGraphService
                    .getColumnMetadataSet(apiEntryPoint.getApiGraphId());
        } else if (apiType == ApiType.INNER) {
            return bundleService.getColumnSetMetadata(apiEntryPoint.getApiGraphId(), portName);
        }
        if (result != null) {
            return RowSetUtils.toColumnSetMetadata(result);
        }
        // Reached when a FLOW graph has no metadata.
        return null;
    }

    @Override
    public List<String> getServiceUrls(String targetId) {
        // ${apiId} is replaced with targetId, so "a1" yields a single URL ending in "apiId=a1".
        String url = "http://localhost:38172/sengee/jobCallApi/call?apiId=${apiId}";
        Map<String, String> map = new HashMap<>();
        map.put("apiId", targetId);
        String s = PropertyPlaceholder.resolvePlaceholders(url, map);
        List<String> result = new ArrayList<>();
        result.add(s);
        return result;
    }

    public Map<String, ApiEntrySynchronizer> getSynchronizerMap() {
        return synchronizerMap;
    }

    /**
     * Replaces the whole map, including the synchronizer init registered, if called after startup.
     */
    public void setSynchronizerMap(Map<String, ApiEntrySynchronizer> synchronizerMap) {
        this.synchronizerMap = synchronizerMap;
    }

    @Override
    public void onGroupDeleted(String principal, String groupId) {
        // Hands the repository and group id to GroupResourceValidator.validateEmpty; no entries
        // are removed here.
        GroupResourceValidator.validateEmpty(apiEntryPointRepository, groupId);
    }

    /**
     * graphId is used as a bundle id, and the URLs come in the bundle's service order; mapParams
     * is not read.
     */
    @Override
    public InnerApi loadApiGraph(String graphId, Map<String, Object> mapParams) {
        List<String> urls = getBundleUrls(graphId);
        InnerApi innerApi = new InnerApi();
        innerApi.setApiUrlArray(urls.toArray(new String[0]));
        return innerApi;
    }
}
