/*
 * Starts a MINA TCP listener during servlet init when the servlet is named "socket", and stops it
 * in destroy. The listener is configured from the stored communication settings for its
 * communication code. init loads the configuration, creates the acceptor, builds its filter chain
 * and session options, and then binds the port with a SocketCommService handler; setServiceConfig
 * and setSessionConfig must run before startService binds. Startup success or failure is recorded
 * through AdminUtil, and a failure never stops the servlet from loading.
 */
package com.almevel.product.commEng.servlet;

import com.almevel.admin.AdminUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;
import com.almevel.product.commEng.model.Communication;
import com.almevel.product.commEng.model.RtCommConfModel;
import com.almevel.product.commEng.service.PublicCommService;
import com.almevel.product.commEng.service.SocketCommService;
import com.almevel.product.commEng.util.MyCodecFactory;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于处理<font color="red">Socket服务器监听接收报文服务</font>的Servlet
 */
public class ReceiveSocketServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private Logger log = LoggerFactory
            .getLogger(this.getClass());

    /**
     * Left null when init returns early or construction fails; destroy checks for null before
     * releasing it.
     */
    NioSocketAcceptor acceptor;

    private String commCode;
    /**
     * servlet实例名称
     */
    private String servletName;

    public ReceiveSocketServlet() throws Exception {
        super();
    }

    /**
     * 配置服务参数
     *
     * @param encoding      编码方式
     * @param commLengthHead 长度头
     * @param lengthTransform 长度转换
     */
    private void setServiceConfig(String encoding, int commLengthHead, String lengthTransform, NioSocketAcceptor acceptor)
            throws Exception {

        // Filters run in the order they are added. Inbound data is logged, then decoded by the
        // codec using the configured charset and length header, and only then handed to the thread
        // pool, so the handler works on decoded messages on pool threads.
        acceptor.getFilterChain().addLast("logger", new LoggingFilter());
        acceptor.getFilterChain().addLast(
                "codec",
                new ProtocolCodecFilter(new MyCodecFactory(Charset.forName(encoding), commLengthHead, lengthTransform)));
        acceptor.getFilterChain().addLast("threadPool",
                new ExecutorFilter(Executors.newCachedThreadPool()));
    }

    /**
     * 配置连接参数
     *
     * @param timeOut 写操作的超时时间
     */
    private void setSessionConfig(int timeOut, NioSocketAcceptor acceptor)
            throws Exception {
        SocketSessionConfig cfg = acceptor.getSessionConfig();
        cfg.setTcpNoDelay(true);
        cfg.setSendBufferSize(10240);
        cfg.setReadBufferSize(2048);
        // MINA counts idle time in seconds, so a session with no reads or writes for 10 seconds is
        // reported as idle to the handler.
        cfg.setIdleTime(IdleStatus.BOTH_IDLE, 10);
        // Takes the configured timeout, which init logs as seconds.
        cfg.setWriteTimeout(timeOut);
        cfg.setUseReadOperation(true);
    }

    /**
     * 启动服务
     *
     * @param port 服务端端口号
     */
    private void startService(int port, NioSocketAcceptor acceptor) throws Exception {
        acceptor.setHandler(new SocketCommService());
        // Binds on all local addresses at the given port; a port already in use throws, and init's
        // outer catch records that as a failed start.
        acceptor.bind(new InetSocketAddress(port));
        log.debug("服务端启动成功...端口号为：" + port);
    }


    public void destroy() {
        if (null != acceptor) {
            acceptor.unbind();
            // The pool filter is fetched before dispose. Its executor is cast to ExecutorService
            // because setServiceConfig built it with Executors.newCachedThreadPool, and shutdown
            // lets already submitted tasks finish rather than interrupting them.
            ExecutorFilter pool = (ExecutorFilter) acceptor.getFilterChain().get("threadPool");
            acceptor.dispose();
            if (null != pool) {
                ((ExecutorService) pool.getExecutor()).shutdown();
            }
        }
        super.destroy();
    }

    /**
     * Initialization of the servlet. <br>
     *
     * @throws ServletException if an error occurs
     */
    public void init() throws ServletException {
        servletName = getServletName();
        commCode = getInitParameter("commCode");
        // Only the servlet instance named "socket" starts a listener; any other name returns after
        // reading its code.
        if (!"socket".equals(servletName))
            return;
        String msg = "";
        try {
            PublicCommService publicCommService = (PublicCommService) ServiceAssistant.getServiceBean("publicCommService");
            if (StringUtil.isEmpty(commCode)) {
                log.error("application.xml文件中没有配置通讯代码参数！");
                return;
            }
            RtCommConfModel conf = publicCommService.getCommConfModel(commCode);
            if (conf == null) {
                log.error("未能查找到通讯代码:" + commCode + "的通讯配置");
                return;
            }
            Communication comm = new Communication();
            comm.setCommConf(conf);
            // Only communication type "1" opens a listener; other types fall through with nothing
            // bound and nothing logged to the database.
            if (comm.getCommConf().getCommType().equals("1")) {
                log.debug("通讯代码：" + comm.getCommConf().getCommCode());
                if (null == comm.getCommConf().getPort()) {
                    log.info("服务端端口号为空！因此该通讯方式(" + comm.getCommConf().getCommCode()
                            + ")不支持服务器被动接收报文服务！");
                    return;
                }
                log.debug("写操作的超时时间：" + comm.getCommConf().getTimeOut() + "(秒)");
                log.debug("编码方式：" + comm.getCommConf().getEncodingType());
                log.debug("并发数量：" + comm.getCommConf().getConcurrency());
                try {
                    // The concurrency value sets the number of I/O processors; a non-numeric value
                    // throws NumberFormatException, which is logged here.
                    acceptor = new NioSocketAcceptor(Integer.parseInt(comm.getCommConf().getConcurrency()));
                } catch (Exception e) {
                    log.error("初始化失败！可能引发原因：并发数量太大！", e);
                }
                int commLengthHead = comm.getCommConf().getCommLengthHead();
                String lengthTransform = comm.getCommConf().getLengthTransform();
                setServiceConfig(comm.getCommConf().getEncodingType(), commLengthHead, lengthTransform, acceptor);
                setSessionConfig(comm.getCommConf().getTimeOut(), acceptor);
                // This summary goes into the database log for both outcomes; if startup fails
                // before this point it stays empty.
                msg = "{\"通讯代码\":\"" + comm.getCommConf().getCommCode() + "\","
                        + "\"写操作的超时时间\":\"" + comm.getCommConf().getTimeOut() + "(秒)\","
                        + "\"编码方式\":\"" + comm.getCommConf().getEncodingType() + "\","
                        + "\"并发数量\":\"" + comm.getCommConf().getConcurrency() + "\","
                        + "\"端口号为：\":\"" + comm.getCommConf().getPort() + "\"}";
                // A non-numeric port throws here and is caught below as a failed start.
                startService(Integer.parseInt(comm.getCommConf().getPort()), acceptor);
                AdminUtil.saveLogsInfoToDb("交易引擎socket启动成功", msg, null);
            }
        } catch (Exception e) {
            log.error("socket通讯被动接收服务启动失败，通讯代码为：" + commCode, e);
            AdminUtil.saveLogsInfoToDb("交易引擎socket启动失败", msg, e);

        }
    }
}
