// STAND-IN, not part of the program: a Flink cluster for the rule-flow engine's batch runs (toTest with
// type flinkTest), as no Flink cluster runs here. See the README (Commands, Stand-ins).
package stubs.flink;

import org.apache.flink.configuration.Configuration;
import org.apache.flink.configuration.RestOptions;
import org.apache.flink.runtime.minicluster.MiniCluster;
import org.apache.flink.runtime.minicluster.MiniClusterConfiguration;

/**
 * Flink's own MiniCluster (one JobManager and one TaskManager in this JVM) with its REST endpoint on
 * 127.0.0.1:&lt;port&gt;, so that flink.server.ip / flink.server.port point at it; the jobs bring their
 * own jars (flink.libPath), as on a real cluster.
 * Start: {@code mvn -B -q -f stubs/flink/pom.xml compile exec:exec [-Dport=8081]}; tests call {@link #start(int)}.
 */
public final class FlinkStandIn {

    private FlinkStandIn() {
    }

    public static MiniCluster start(int port) throws Exception {
        Configuration conf = new Configuration();
        conf.set(RestOptions.ADDRESS, "127.0.0.1");
        conf.set(RestOptions.BIND_ADDRESS, "127.0.0.1");
        conf.set(RestOptions.PORT, port);
        MiniCluster cluster = new MiniCluster(new MiniClusterConfiguration.Builder()
                .setConfiguration(conf).setNumTaskManagers(1).setNumSlotsPerTaskManager(2).build());
        cluster.start();
        return cluster;
    }

    public static void main(String[] args) throws Exception {
        MiniCluster cluster = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                cluster.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("Flink stand-in cluster ready, REST at " + cluster.getRestAddress().get());
    }
}
