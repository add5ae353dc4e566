package com.almevel.product.rfEngine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.flink.runtime.minicluster.MiniCluster;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.logging.LogLevel;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import com.almevel.ProgramTest;
import com.almevel.product.rfEngine.rfAnalyse.util.RfJobRunTestThread;

import stubs.flink.FlinkStandIn;

/**
 * A batch test run of a flow on Flink (toTest with type flinkTest) on the Flink stand-in, which this test
 * starts at flink.server.port. The shared program reads flink.server.ip and port once at its start, so the
 * build sets them for all tests (pom, Surefire); the cluster itself is only started here.
 * The flow RFFLINK doubles its input x into y with the BeanShell formula component, then branches on x with
 * JavaScript conditions to String nodes that mark y HIGH or LOW; the results of its rows are logged.
 */
@ExtendWith(OutputCaptureExtension.class)
class FlinkBatchTest extends ProgramTest {

    static final String GRAPH = "<mxGraphModel><root><mxCell id=\"0\"/><mxCell id=\"1\" parent=\"0\"/>"
            + "<start id=\"2\" label=\"开始\"><mxCell parent=\"1\" vertex=\"1\"/></start>"
            + "<PC_calculateSimpleFormulaExp id=\"3\" label=\"计算\" businessLogic=\"com.almevel.product.rfEngine.PublicComponent.BaseSystem.MathComponent.calculateSimpleFormulaExp\""
            + " logicArgs=\"{&quot;input&quot;:[{&quot;code&quot;:&quot;formula&quot;,&quot;state&quot;:&quot;0&quot;,&quot;type&quot;:&quot;String&quot;,&quot;paramvalue&quot;:&quot;$x$*2&quot;}],"
            + "&quot;output&quot;:[{&quot;code&quot;:&quot;result&quot;,&quot;paramvalue&quot;:&quot;y&quot;}]}\"><mxCell parent=\"1\" vertex=\"1\"/></PC_calculateSimpleFormulaExp>"
            + join("7", "HIGH") + join("8", "LOW") + "<end id=\"4\" label=\"结束\"><mxCell parent=\"1\" vertex=\"1\"/></end>"
            + edge("5", "2", "3", "") + edge("6", "3", "7", "0:$x$&gt;2") + edge("9", "3", "8", "0:$x$&lt;=2") + edge("10", "7", "4", "")
            + edge("11", "8", "4", "") + "</root></mxGraphModel>";

    /** a String node (JavaScript) that puts its word before y */
    static String join(String id, String word) {
        return "<PC_connectString id=\"" + id + "\" label=\"" + word + "\" businessLogic=\"com.almevel.product.rfEngine.PublicComponent.BaseSystem.StringComponent"
                + ".connectString\" logicArgs=\"{&quot;input&quot;:[{&quot;code&quot;:&quot;str&quot;,&quot;state&quot;:&quot;0&quot;,&quot;type&quot;:&quot;String&quot;,"
                + "&quot;paramvalue&quot;:&quot;'" + word + "-'+'$y$'&quot;}],&quot;output&quot;:[{&quot;code&quot;:&quot;result&quot;,&quot;paramvalue&quot;:&quot;y&quot;}]}\">"
                + "<mxCell parent=\"1\" vertex=\"1\"/></PC_connectString>";
    }

    static String edge(String id, String source, String target, String condition) {
        return "<Edge id=\"" + id + "\" label=\"\" lineCondition=\"" + condition + "\"><mxCell parent=\"1\" source=\"" + source + "\" target=\""
                + target + "\" edge=\"1\"/></Edge>";
    }

    static MiniCluster cluster;

    @BeforeAll
    static void startCluster(@Value("${flink.server.port}") int port) throws Exception {
        cluster = FlinkStandIn.start(port);
        LoggingSystem.get(FlinkBatchTest.class.getClassLoader()).setLogLevel(RfJobRunTestThread.class.getName(), LogLevel.DEBUG);
    }

    @AfterAll
    static void stopCluster() throws Exception {
        LoggingSystem.get(FlinkBatchTest.class.getClassLoader()).setLogLevel(RfJobRunTestThread.class.getName(), null);
        cluster.close();
    }

    @Test
    void runAFlowOverRowsOnFlink(CapturedOutput output) throws Exception {
        defineFlow("RFFLINK");
        call("/product/rfEngine/rfDefine/saveGraph", Map.of("prod_code", "RFFLINK", "prod_version", 1, "xml", GRAPH));
        call("/product/prodBase/release", Map.of("prod_type", "ruleflow", "prod_code", "RFFLINK"));

        // four rows: busitype 4 numbers them, x = 1.0 to 4.0, two on each side of the branches' conditions
        call("/product/rfEngine/rfJobRunTest/toTest", Map.of("systemcode", "RFFLINK", "version", 1, "type", "flinkTest", "simcnt", 4,
                "paramls", List.of(Map.of("paramcode", "x", "datatype", "1", "busitype", "4"))));
        for (String y : new String[] {"LOW-2", "LOW-4", "HIGH-6", "HIGH-8"}) {
            assertTrue(output.getOut().contains("{\"y\":\"" + y + "\"}"), output.getOut());
        }
        assertEquals("1", jdbc.queryForObject("SELECT state FROM rf_jobteststatus WHERE tester = 'admin'", String.class));
    }
}
