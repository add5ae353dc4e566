/*
 * Starts one MINA TCP acceptor per configured communication code when Spring Boot runs its
 * command-line runners, and unbinds them all in close. run splits the comma-separated commCodes
 * property and calls init for each code. init loads that code's configuration through
 * publicCommService; only passive-receive configurations (commType "1") with a port get an
 * acceptor. For those, setServiceConfig installs the filters and setSessionConfig tunes sessions.
 * startService comes last, attaching a SocketCommService and binding the port. Each acceptor is
 * kept in acceptorList so close can release it.
 */
package com.almevel.product.commEng.service;

import com.almevel.admin.AdminUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.model.Communication;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.util.MyCodecFactory;

import jakarta.servlet.ServletException;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Service;

@Service
public class SocketInitService implements CommandLineRunner, AutoCloseable {

    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Created by the first acceptor; it stays null when no acceptor is ever built, which close
     * checks for.
     */
    private List<NioSocketAcceptor> acceptorList;

    @Value("${com.almevel.product.commEng.service.commCode}")
    private String commCodes;

    @Override
    public void close() throws Exception {
        // Spring calls close on context shutdown because the bean is AutoCloseable. unbind stops
        // listening on the port, then dispose releases the acceptor's resources.
        if (acceptorList != null && acceptorList.size() > 0) {
            for (NioSocketAcceptor acceptor : acceptorList) {
                acceptor.unbind();
                acceptor.dispose();
            }
        }
    }

    @Override
    public void run(String... args) throws Exception {

        // An empty property starts no socket listeners at all.
        if (StringUtil.isEmpty(commCodes)) return;

        log.debug("socket通讯编码:" + commCodes);

        try {
            // Codes are not trimmed, so 'A01,B02' gives init('A01') then init('B02'), and a space
            // after a comma stays part of the next code.
            String[] commArray = commCodes.split(",");
            for (int i = 0; i < commArray.length; i++) {
                String commCode = commArray[i];

                init(commCode);
            }
        } catch (Exception e) {
            log.debug("通讯代码：" + commCodes + "服务启动失败");
        }

    }

    /**
     * 配置日志、编解码器和线程池过滤器
     */
    private void setServiceConfig(String encoding, int commLengthHead, String lengthTransform, NioSocketAcceptor acceptor) throws Exception {
        acceptor.getFilterChain().addLast("logger", new LoggingFilter());
        // The codec sits before the thread pool, so decoding runs on the I/O thread and only the
        // decoded message is handed to pooled threads for the handler. MyCodecFactory takes the
        // charset, commLengthHead and lengthTransform from the configuration.
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MyCodecFactory(Charset.forName(encoding), commLengthHead, lengthTransform)));
        //线程池
        acceptor.getFilterChain().addLast("threadPool", new ExecutorFilter(
                Executors.newCachedThreadPool()));
    }

    /**
     * 配置会话参数
     */
    private void setSessionConfig(int timeOut, NioSocketAcceptor acceptor) throws Exception {
        SocketSessionConfig cfg = acceptor.getSessionConfig();
        // Nagle is turned off so short replies go out at once; the send buffer is 10240 bytes and
        // the read buffer 2048.
        cfg.setTcpNoDelay(true);
        cfg.setSendBufferSize(10240);
        cfg.setReadBufferSize(2048);


        // After 10 seconds with neither reads nor writes, MINA fires sessionIdle, which
        // SocketCommService only logs.
        cfg.setIdleTime(IdleStatus.BOTH_IDLE, 10);

        /**
         * 设置写操作的超时时间
         */
        cfg.setWriteTimeout(timeOut);

        // Lets code on these sessions call IoSession.read().
        cfg.setUseReadOperation(true);
    }

    /**
     * 启动服务
     *
     * @param port
     * @param acceptor
     * @throws Exception
     */
    private void startService(int port, NioSocketAcceptor acceptor) throws Exception {
        // Each acceptor gets its own handler, which must be set before bind.
        acceptor.setHandler(new SocketCommService());
        acceptor.bind(new InetSocketAddress(port));
        log.debug("服务端启动成功...端口号为：" + port);
    }

    /**
     * 服务启动主程序入口
     *
     * @throws ServletException
     */
    public void init(String commCode) throws ServletException {
        String msg = "";
        try {
            PublicCommService publicCommService = ServiceAssistant.getServiceBean("publicCommService");

            if (StringUtil.isEmpty(commCode)) {
                log.error("application.xml文件中没有配置通讯代码参数！");
                return;
            }

            RtCommConfModel conf = publicCommService.getCommConfModel(commCode);
            if (conf == null) {
                log.error("未能查找到通讯代码:" + commCode + "的通讯配置");
                return;
            }

            NioSocketAcceptor acceptor = null;
            Communication comm = new Communication();
            comm.setCommConf(conf);
            // Only commType '1' (passive receive) starts a listener; any other type leaves init
            // having done nothing.
            if (comm.getCommConf().getCommType().equals("1")) { // 被动接收的通信方式
                log.debug("通讯代码：" + comm.getCommConf().getCommCode());
                if (null == comm.getCommConf().getPort()) {
                    log.info("服务端端口号为空！因此该通讯方式(" + comm.getCommConf().getCommCode() + ")不支持服务器被动接收报文服务！");
                    return;
                }
                log.debug("写操作的超时时间：" + comm.getCommConf().getTimeOut() + "(秒)");
                log.debug("编码方式：" + comm.getCommConf().getEncodingType());
                log.debug("并发数量：" + comm.getCommConf().getConcurrency());
                //NioSocketAcceptor构造参数为并发concurrency
                try {
                    // Concurrency is parsed as an integer and gives the number of I/O processors
                    // the acceptor uses.
                    acceptor = new NioSocketAcceptor(Integer.parseInt(comm.getCommConf().getConcurrency()));
                    // The acceptor is recorded before it is configured and bound, so close can
                    // release it even if a later step throws.
                    if (acceptorList == null) {
                        acceptorList = new ArrayList<>();
                        acceptorList.add(acceptor);
                    } else {
                        acceptorList.add(acceptor);
                    }
                } catch (Exception e) {
                    log.error("初始化失败！可能引发原因：并发数量太大！", e);
                }

                int commLengthHead = comm.getCommConf().getCommLengthHead();
                String lengthTransform = comm.getCommConf().getLengthTransform();
                //给服务器配置解码器、编码器
                setServiceConfig(comm.getCommConf().getEncodingType(), commLengthHead, lengthTransform, acceptor);
                //超时时间，进入空闲状态
                setSessionConfig(comm.getCommConf().getTimeOut(), acceptor);
                // Summary saved to the admin log. If init fails before this point, msg is still
                // empty, so the failure entry is saved with an empty message.
                msg = "{\"通讯代码\":\"" + comm.getCommConf().getCommCode() + "\"," +
                        "\"写操作的超时时间\":\"" + comm.getCommConf().getTimeOut() + "(秒)\"," +
                        "\"编码方式\":\"" + comm.getCommConf().getEncodingType() + "\"," +
                        "\"并发数量\":\"" + comm.getCommConf().getConcurrency() + "\"," +
                        "\"端口号为：\":\"" + comm.getCommConf().getPort() + "\"}";
                //启动服务
                startService(Integer.parseInt(comm.getCommConf().getPort()), acceptor);

                AdminUtil.saveLogsInfoToDb("交易引擎socket启动成功", msg, null);
            }
        } catch (Exception e) {
            log.error("socket通讯被动接收服务启动失败，通讯代码为：" + commCode, e);
            AdminUtil.saveLogsInfoToDb("交易引擎socket启动失败", msg, e);

        }
    }
}
