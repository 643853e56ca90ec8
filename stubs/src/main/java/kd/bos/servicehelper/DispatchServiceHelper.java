// Stand-in for the host platform: calls a service of another cloud by app, cloud and name. The
// services are the stand-ins registered here; the method is found by name.
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;
import stubs.contract.ContractServiceStub;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put("pmgt/pmct/ContractService", new ContractServiceStub("PMGT_BILL"));
        SERVICES.put("repc/renpcon/IRenpInvoiceService", new ContractServiceStub("REPC_BILL"));
    }

    public static Object invokeBizService(String app, String cloud, String service, String method, Object... params) {
        Object target = SERVICES.get(app + "/" + cloud + "/" + service);
        if (target == null) {
            throw new KDBizException("no service " + app + "/" + cloud + "/" + service);
        }
        for (Method each : target.getClass().getMethods()) {
            if (each.getName().equals(method) && each.getParameterCount() == params.length) {
                try {
                    return each.invoke(target, params);
                } catch (ReflectiveOperationException e) {
                    throw new KDBizException(method + ": " + e.getCause());
                }
            }
        }
        throw new KDBizException("no method " + method + " on " + service);
    }
}
