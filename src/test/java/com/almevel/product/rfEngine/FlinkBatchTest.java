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
 * The flow RFFLINK doubles its input x into y with the BeanShell formula component (no JavaScript: the script
 * evaluation reads a system parameter through the program's Spring context, which the cluster has not); the
 * results of its rows are logged.
 */
@ExtendWith(OutputCaptureExtension.class)
class FlinkBatchTest extends ProgramTest {

    static final String GRAPH = "<mxGraphModel><root><mxCell id=\"0\"/><mxCell id=\"1\" parent=\"0\"/>"
            + "<start id=\"2\" label=\"开始\"><mxCell parent=\"1\" vertex=\"1\"/></start>"
            + "<PC_calculateSimpleFormulaExp id=\"3\" label=\"计算\" businessLogic=\"com.almevel.product.rfEngine.PublicComponent.BaseSystem.MathComponent.calculateSimpleFormulaExp\""
            + " logicArgs=\"{&quot;input&quot;:[{&quot;code&quot;:&quot;formula&quot;,&quot;state&quot;:&quot;0&quot;,&quot;type&quot;:&quot;String&quot;,&quot;paramvalue&quot;:&quot;$x$*2&quot;}],"
            + "&quot;output&quot;:[{&quot;code&quot;:&quot;result&quot;,&quot;paramvalue&quot;:&quot;y&quot;}]}\"><mxCell parent=\"1\" vertex=\"1\"/></PC_calculateSimpleFormulaExp>"
            + "<end id=\"4\" label=\"结束\"><mxCell parent=\"1\" vertex=\"1\"/></end>"
            + "<Edge id=\"5\" label=\"\"><mxCell parent=\"1\" source=\"2\" target=\"3\" edge=\"1\"/></Edge>"
            + "<Edge id=\"6\" label=\"\"><mxCell parent=\"1\" source=\"3\" target=\"4\" edge=\"1\"/></Edge></root></mxGraphModel>";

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

        // two rows: busitype 4 numbers them, x = 1.0 and 2.0
        call("/product/rfEngine/rfJobRunTest/toTest", Map.of("systemcode", "RFFLINK", "version", 1, "type", "flinkTest", "simcnt", 2,
                "paramls", List.of(Map.of("paramcode", "x", "datatype", "1", "busitype", "4"))));
        assertTrue(output.getOut().contains("{\"y\":\"2\"}") && output.getOut().contains("{\"y\":\"4\"}"), output.getOut());
        assertEquals("1", jdbc.queryForObject("SELECT state FROM rf_jobteststatus WHERE tester = 'admin'", String.class));
    }
}
