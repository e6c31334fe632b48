/*
 * Maps system and package broadcasts onto UPNSService start, stop and reconnect calls. Boot
 * completion, replacement of this package and the package's START_PUSHSERVICE action start the
 * service and pass along the incoming intent. User present, screen on, screen off and
 * RESTART_PUSHSERVICE reconnect it, and STOP_PUSHSERVICE stops it. Any other action is logged and
 * ignored.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.service.UPNSService;

/**
 * The Class ServiceHandleReceiver.
 * <p>
 * 부팅, 패키지 교체, 화면 상태 변경시 UPNSService를 시작/재연결하기 위한 Class
 * 또는 어플리케이션에서 UPNSService를 기동/중지/재연결할 경우 UPNSService를 핸들링하기 위한 Class
 * </p>
 */
public class ServiceHandleReceiver extends BroadcastReceiver {
	
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Every incoming action is logged at error level before matching; the action must be
		// non-null, because each branch calls equals on it.
		Logger.e( intent.getAction() );
		
		/* 부팅시, 패키지 교체시 UPNSService를 시작하기 위한 receiver */
		if ( intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED) ) {
			PushLog.i("ServiceHandleReceiver", "[ServiceHandleReceiver] BOOT_COMPLETED Intent received!");
			// The received intent is forwarded unchanged, so actionStart sees which broadcast
			// triggered it.
			UPNSService.actionStart(context, intent);
		} else if ( intent.getAction().equals(Intent.ACTION_USER_PRESENT)
				|| intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
				|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)
				) {
			/* 화면 상태 변경시 UPNSService 재연결 */
			PushLog.i("ServiceHandleReceiver", "[ServiceHandleReceiver] USER_PRESENT Intent received!");
			// All three screen and user-present actions share this branch and log the same
			// USER_PRESENT message.
			UPNSService.actionReconnect(context);
		} else if (intent.getAction().equals(context.getPackageName()+".START_PUSHSERVICE")) {
			PushLog.i("ServiceHandleReceiver", "[ServiceHandleReceiver] ACTION_START_PUSHSERVICE Intent received!");
			UPNSService.actionStart(context, intent);
		} else if (intent.getAction().equals(context.getPackageName()+".STOP_PUSHSERVICE")) {
			PushLog.i("ServiceHandleReceiver", "[ServiceHandleReceiver] Stop Intent received!");
			UPNSService.actionStop(context);
		} else if (intent.getAction().equals(context.getPackageName()+".RESTART_PUSHSERVICE")) {
			PushLog.i("ServiceHandleReceiver", "[ServiceHandleReceiver] Reconnect Intent received!");
			// The restart action reconnects the existing service rather than stopping and starting
			// it, so it follows the same path as the screen events.
			UPNSService.actionReconnect(context);
		}
	}
}
