/*
 * Command-line driver: loads a JSON data file into MemoryStore, runs one named job and prints the
 * job's result. It also prints the rows newly present in the six WRITTEN entities and the messages
 * added to imc.sim.api_queue. main compares a snapshot of those rows and the queue length, taken
 * before the job, with the state after it. A failing job prints as text instead of ending the run.
 */
package example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.mq.MessageQueue;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.helper.IssuePolicyHelper;
import kd.imc.bdm.common.helper.callback.SendCallBackHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceAllCallbackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.ProjectCloudCallBackServiceImpl;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.formplugin.lqpt.LqptTestPlugin;
import kd.imc.bdm.lqpt.service.SpbmAndSlvService;

/**
 * Does the host's part: loads a data file into the host stand-in's store, runs one job and prints
 * what came back and the rows the job wrote.
 * <pre>
 * Example DATA form ITEMKEY [field=value ...]
 * Example DATA querySpbmAndSlv TAXNO
 * Example DATA getIssueBizControl NUMBER ORGID
 * Example DATA makeIssuePolicy INVOICEID
 * Example DATA normalExecuteErrorCallBack INVOICEID ERRORMSG BUSINESSTYPE SYSTEMSOURCE CALLBACKURL
 * Example DATA invoiceAllEndCallback INVOICEID SYSTEMSOURCE BUSINESSTYPE CALLBACKURL [ERRORMSG]
 * Example DATA handlerErrorCallBackTask CALLBACKLOGID
 * Example DATA getCallBackTimeOut
 * Example DATA callBack CALLBACKLOGID
 * </pre>
 */
public class Example {

    /** The entities the jobs write. */
    private static final List<String> WRITTEN = Arrays.asList("bdm_lqpt_sl", "bdm_lqpt_spbm", "bdm_issue_policy_log",
            "invsm_callback_log", "sim_vatinvoice", "bdm_original_bill");

    public static void main(String[] args) throws Exception {
        MemoryStore.loadJson(args[0]);
        // Rows are compared as "entity json" strings, so a row whose fields changed also prints as
        // written, while deleted rows are never reported.
        List<String> before = snapshot();
        // Only messages after this count are printed, via subList(queued, size).
        int queued = MessageQueue.messages("imc.sim.api_queue").size();
        Object result;
        try {
            result = run(args[1], Arrays.copyOfRange(args, 2, args.length));
        } catch (Exception e) {
            // A null message falls back to the exception's own string, so the class name still
            // prints.
            result = "exception: " + (e.getMessage() == null ? e : e.getMessage());
        }
        System.out.println("result: " + (result instanceof String ? result : SerializationUtils.toJsonString(result)));
        for (String row : snapshot()) {
            if (!before.contains(row)) {
                System.out.println("written: " + row);
            }
        }
        List<String> messages = MessageQueue.messages("imc.sim.api_queue");
        messages.subList(queued, messages.size()).forEach(message -> System.out.println("queued: " + message));
        // Exit status is 0 whatever the job did, because its exceptions were already turned into
        // the result line.
        System.exit(0);
    }

    private static Object run(String job, String[] args) throws Exception {
        switch (job) {
            case "form":
                LqptTestPlugin plugin = new LqptTestPlugin();
                plugin.registerListener(new EventObject(plugin));
                // Each word after the item key is split at its first '=', so type=a=b sets type to
                // "a=b". Unlike the test's form helper, nothing is preset.
                for (String field : Arrays.copyOfRange(args, 1, args.length)) {
                    plugin.getModel().setValue(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                }
                plugin.itemClick(new ItemClickEvent(plugin, args[0]));
                // baritemap reports through the view message; every other item reports through the
                // result field.
                return "baritemap".equals(args[0]) ? plugin.getView().getMessage() : plugin.getModel().getValue("result");
            case "querySpbmAndSlv":
                new SpbmAndSlvService().querySpbmAndSlv(args[0]);
                // Any return value is ignored, so the job's effect shows only in the written
                // lines.
                return "done";
            case "getIssueBizControl":
                return IssuePolicyHelper.getIssueBizControl(args[0], Long.valueOf(args[1]));
            case "makeIssuePolicy":
                DynamicObject invoice = load("sim_vatinvoice", args[0]);
                IssuePolicyHelper.makeIssuePolicy(invoice);
                // Reached only if makeIssuePolicy did not throw; account is read from the same
                // invoice object the helper received.
                return "passed, account " + invoice.getString("account");
            case "normalExecuteErrorCallBack":
                // The helper takes ERRORMSG first, so args[1] leads and the invoice loaded from
                // args[0] comes second.
                SendCallBackHelper.normalExecuteErrorCallBack(args[1], load("sim_vatinvoice", args[0]), args[2], args[3], args[4]);
                return "done";
            case "invoiceAllEndCallback":
                // ERRORMSG is optional and is passed as null when absent.
                SendCallBackHelper.invoiceAllEndCallback(load("sim_vatinvoice", args[0]), args[1], args[2], args[3], args.length > 4 ? args[4] : null);
                return "done";
            case "handlerErrorCallBackTask":
                SendCallBackHelper.handlerErrorCallBackTask(load("invsm_callback_log", args[0]));
                return "done";
            case "getCallBackTimeOut":
                return SendCallBackHelper.getCallBackTimeOut();
            case "callBack":
                return callBack(load("invsm_callback_log", args[0]));
            default:
                throw new IllegalArgumentException("unknown job " + job);
        }
    }

    /**
     * The host's callback task: the first service whose support accepts the log gets it, with the
     * source bill (all-invoice callbacks) or the invoice it names.
     */
    private static Object callBack(DynamicObject log) {
        CallbackLogVo vo = DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, log);
        // Order decides: the first service whose support accepts the log handles it, so the
        // all-invoice service is tried before the other two.
        for (AbstractInvoiceCallBackServiceImpl service : Arrays.asList(new InvoiceAllCallbackServiceImpl(),
                new ProjectCloudCallBackServiceImpl(), new InvoiceCallBackServiceImpl())) {
            if (service.support(vo)) {
                DynamicObject target;
                if (service instanceof InvoiceAllCallbackServiceImpl) {
                    // The relation row whose sbillid equals business_fid names, in sbillentity,
                    // the entity the source bill is loaded from under that same id.
                    DynamicObject relation = BusinessDataServiceHelper.loadSingle("sim_bill_inv_relation", "sbillentity",
                            new QFilter("sbillid", "=", log.get("business_fid")).toArray());
                    target = load(relation.getString("sbillentity"), log.getString("business_fid"));
                } else {
                    target = load("sim_vatinvoice", log.getString("business_fid"));
                }
                System.out.println("service: " + service.getClass().getSimpleName());
                Object response = service.callBack(vo, target);
                // A null response prints as "not called back yet".
                return response == null ? "not called back yet" : response;
            }
        }
        return "no service supports " + vo.getBusinessSystemCode();
    }

    private static DynamicObject load(String entity, String id) {
        // Ids arrive as text, so a non-numeric id throws NumberFormatException, which main prints
        // as the result.
        return BusinessDataServiceHelper.loadSingle(Long.valueOf(id), entity);
    }

    private static List<String> snapshot() {
        List<String> rows = new ArrayList<>();
        for (String entity : WRITTEN) {
            rows.addAll(MemoryStore.rows(entity).stream().map(row -> entity + " " + SerializationUtils.toJsonString(row))
                    .collect(Collectors.toList()));
        }
        return rows;
    }
}
