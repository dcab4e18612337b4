/*
 * Handles the two control broadcasts that MessageService registers for. An init broadcast destroys
 * the service's current socket client, builds a new one of the requested type, points it at the
 * given address, starts it and attaches a SocketEventHandler. An exit broadcast runs the service's
 * cleanup. Both do nothing until MessageService has set listener.
 */
package com.taldeza.dv.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.manager.g_2;

import logging.FileLogger;
import i8.ContextSocketClient;
import j8.TcpClient;
import k8.ContextStreamClient;
import l8.UdpClient;

import java.util.Objects;

public final class MessageReceiver extends BroadcastReceiver {

    public final static String ACTION_EXIT_SERVICE = "action.exit.service";
    public final static String ACTION_COMMUNICATION_INIT = "action.communication.init";
    //BroadCast:初始化communication
    public final static String EXTRA_COMMUNICATION_IP = "extra_communication_ip";
    public final static String EXTRA_COMMUNICATION_PORT = "extra_communication_port";
    public final static String EXTRA_COMMUNICATION_TYPE = "extra_communication_type";
    public  ServiceHandle listener;
    public String TAG = "MessageServiceReceiver";
    @Override
    public final void onReceive(Context context, Intent intent) {
        g_2.l(TAG, "action "+intent.getAction());
        if (Objects.equals(intent.getAction(), ACTION_COMMUNICATION_INIT)) {
            // Missing extras fall back to type 1, which takes the default branch, and port 9002; a
            // missing IP stays null and is passed to setAddress as is.
            int type = intent.getIntExtra(EXTRA_COMMUNICATION_TYPE, 1);
            int port = intent.getIntExtra(EXTRA_COMMUNICATION_PORT, 9002);
            String ip = intent.getStringExtra(EXTRA_COMMUNICATION_IP);

            if (null != listener) {
                FileLogger.log(TAG,"收到广播 ACTION_COMMUNICATION_INIT 初始化 " + type);
                // The cast requires listener to be a MessageServiceHolder; any other ServiceHandle
                // would throw ClassCastException here.
                MessageService.MessageServiceHolder serviceHandle = (MessageService.MessageServiceHolder) listener;
                // The old client is destroyed before the field is replaced, so the service holds
                // one live client at a time.
                if (serviceHandle.service.socketClient != null) {
                    serviceHandle.service.socketClient.onDestroy();
                }
                // Type 2 gives UdpClient, 3 TcpClient, 4 ContextStreamClient; any other value,
                // such as 1 or 7, gives ContextSocketClient.
                switch (type) {
                    case 2:
                        serviceHandle.service.socketClient = new UdpClient();
                        g_2.l("MessageService", "initCommunication...SOCKET_UDP ");
                        break;
                    case 3:
                        serviceHandle.service.socketClient = new TcpClient();
                        g_2.l("MessageService", "initCommunication...SOCKET_TCP ");
                        break;
                    case 4:
                        serviceHandle.service.socketClient = new ContextStreamClient(serviceHandle.service.getApplicationContext());

                        break;
                    default:
                        serviceHandle.service.socketClient = new ContextSocketClient(serviceHandle.service.getApplicationContext());
                        break;
                }
                serviceHandle.service.socketClient.setAddress(ip, port);
                serviceHandle.service.socketClient.start();
                serviceHandle.service.socketClient.setCallback(new SocketEventHandler(serviceHandle));
            }
        } else if (Objects.equals(intent.getAction(), ACTION_EXIT_SERVICE)) {
            // This cleanup also unregisters this receiver.
            if (null != listener) {
                ((MessageService.MessageServiceHolder) listener).service.onDestroy();
            }
        }
    }

    /**
     * Marker type with no members; MessageServiceHolder implements it.
     */
    public interface ServiceHandle {

    }

}
