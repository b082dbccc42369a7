package kd.swc.hsbs.business.paybizproc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class PayBizProcHelper {

    /**
     * Opens the flow chart modally; the successor map and the name/number map built from the same
     * entries go in as custom params.
     */
    public static void viewFlowChart(IFormView view, DynamicObjectCollection dyColl, String name) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hsbs_paybizflowchart");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        String title = ResManager.loadKDString("作业流程", "PayBizProcHelper_0", "swc-hsbs-business");
        parameter.setCaption(title + " - " + name);
        parameter.setCustomParam("entry_node_next_map", getEntryNextMap(dyColl));
        parameter.setCustomParam("entry_node_info_map", getEntryInfo(dyColl));
        parameter.setClientParam("billId", "hsbs_paybizflowchart");
        parameter.setShowTitle(true);
        parameter.setShowFullScreen(true);
        view.showForm(parameter);
    }

    /**
     * 获取每个作业任务的后续作业任务
     */
    public static Map<String, List<Long>> getEntryNextMap(DynamicObjectCollection dyColl){
        // Keys are task ids as strings. Every entry gets a key, and a task with no successors gets
        // an empty list, which setNodeLengthDoLoop depends on.
        Map<String, List<Long>> entryNextMap = new HashMap<>(dyColl.size());
        for(DynamicObject dyObj : dyColl){
            List<Long> nextPayTasks = new ArrayList<>(10);
            long payTaskId = dyObj.getLong("paybizaction.id");
            // Scans all entries for each entry, so the cost grows with the square of the entry
            // count.
            for(DynamicObject nextDyObj : dyColl){
                DynamicObjectCollection mulBaseData = nextDyObj.getDynamicObjectCollection("prepaybizaction");
                for(DynamicObject prepaybizaction : mulBaseData){
                    if(prepaybizaction.getLong("fbasedataid_id") == payTaskId){
                        nextPayTasks.add(nextDyObj.getLong("paybizaction.id"));
                        // One match is enough. An entry that lists the same predecessor twice is
                        // still added only once.
                        break;
                    }
                }
            }
            // Duplicate task ids in dyColl share one key, and the later entry's list replaces the
            // earlier one.
            entryNextMap.put(String.valueOf(payTaskId), nextPayTasks);
        }
        return entryNextMap;
    }

    /**
     * 获取每个作业任务的前置作业任务
     */
    public static Map<Long, List<Long>> getEntryPreMap(DynamicObjectCollection dyColl){
        // Lists predecessors in their stored order and keeps duplicates; a later duplicate task id
        // overwrites the earlier one.
        Map<Long, List<Long>> nodeMap = new HashMap<>(dyColl.size());
        for(DynamicObject dyObj : dyColl){
            List<Long> prePayTasks = new ArrayList<>(10);
            DynamicObjectCollection mulBaseData = dyObj.getDynamicObjectCollection("prepaybizaction");
            for(DynamicObject prepaybizaction : mulBaseData){
                prePayTasks.add(prepaybizaction.getLong("fbasedataid_id"));
            }
            nodeMap.put(dyObj.getLong("paybizaction.id"), prePayTasks);
        }
        return nodeMap;
    }

    /**
     * 获取分录上作业任务的名称跟编码
     */
    public static Map<Long, Map<String, Object>> getEntryInfo(DynamicObjectCollection dyColl){
        // Maps each task id to its name and number; a duplicate id keeps the last entry's values.
        Map<Long, Map<String, Object>> result = new HashMap<>(dyColl.size());
        for(DynamicObject entry : dyColl){
            long payTaskId = entry.getLong("paybizaction.id");
            String payTaskName = entry.getString("paybizaction.name");
            String payTaskNumber = entry.getString("paybizaction.number");
            Map<String, Object> value = new HashMap<>(2);
            value.put("payTaskName", payTaskName);
            value.put("payTaskNumber", payTaskNumber);
            result.put(payTaskId, value);
        }
        return result;
    }

    /**
     * 递归设置节点长度
     * @param currentNode 当前节点
     * @param nextPayTasks 当前节点的后续作业任务
     * @param entryNextMap 作业任务与后续作业任务的映射
     * @param nodeLengthMap 节点长度
     * @param startLength 当前节点的长度
     */
    public static void setNodeLengthDoLoop(Long currentNode, List<Long> nextPayTasks
            , Map<String, List<Long>> entryNextMap, Map<Long, Integer> nodeLengthMap, Integer startLength){
        // Each node keeps the largest length seen, so it ends up at its longest path from the
        // start. Example: A->B and A->C->B with A at 1 gives B 2, then 3, and 3 is kept. The graph
        // must be acyclic, or the recursion never ends.
        Integer currNodeLength = nodeLengthMap.get(currentNode);
        if(currNodeLength == null){
            nodeLengthMap.put(currentNode, startLength);
        }else {
            currNodeLength = startLength > currNodeLength ? startLength : currNodeLength;
            nodeLengthMap.put(currentNode, currNodeLength);
        }
        for(Long payTaskId : nextPayTasks){
            // Every successor id has to be a key in entryNextMap. getEntryNextMap ensures this
            // because successors come from the same entries.
            List<Long> nextNextPayTasks = entryNextMap.get(String.valueOf(payTaskId));
            if(!nextNextPayTasks.isEmpty()){
                setNodeLengthDoLoop(payTaskId, new ArrayList<>(nextNextPayTasks), entryNextMap, nodeLengthMap, startLength + 1);
            }else{
                // An end node is not recursed into; it only takes the larger of its stored length
                // and startLength + 1.
                Integer endNodeLength = nodeLengthMap.get(payTaskId);
                if(endNodeLength == null){
                    nodeLengthMap.put(payTaskId, startLength + 1);
                }else{
                    endNodeLength = startLength + 1 > endNodeLength ? startLength + 1 : endNodeLength;
                    nodeLengthMap.put(payTaskId, endNodeLength);
                }
            }
        }
    }
}
