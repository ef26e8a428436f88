/*
 * Sends UPnP control requests to a media renderer through the cybergarage library, with no fields
 * and so no state shared between calls. Each method looks up the AVTransport or RenderingControl
 * service on the given Device and fetches one named action. It fills the action's inputs with
 * instance 0 and, for RenderingControl, the Master channel, then posts the action and reads one
 * output argument. goon and play post two AVTransport actions in order, and the min/max volume
 * helpers build on getVolumeDbRange. Any failure is reported as null, -1 or false rather than an
 * exception.
 */
package com.quamevel.upnp.engine;

import android.text.TextUtils;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

/**
 * 远程控制: MultiPointController
 */
public class MultiPointController {

    /**
     * get 播放时长
     */
    public String getMediaDuration(Device dev) {
        String value = null;
        // When the device does not offer AVTransport the lookup gives null and the method returns
        // null without sending anything.
        Service MRservice = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (MRservice == null)
            return null;
        Action action = MRservice.getAction("GetMediaInfo");
        if (action == null)
            return null;
        // InstanceID is filled only when the action declares it; if the argument is absent the
        // request is still posted without it.
        org.cybergarage.upnp.Argument instanceArg = action.getArgument("InstanceID");
        if (instanceArg != null)
            instanceArg.setValue("0");
        // A failed post means the output arguments were never filled, so null is returned instead
        // of reading them.
        if (action.postControlAction() == false)
            return null;
        // The duration string is returned exactly as the renderer reported it, with no parsing
        // into seconds.
        value = action.getArgumentValue("MediaDuration");
        return value;
    }

    /**
     * getMute
     */
    public String getMute(Device dev) {
        // Returns the CurrentMute output of RenderingControl GetMute for the Master channel.
        // Returns null when the service or the action is absent, or when the request reports
        // failure.
        String value = null;
        Service service = dev.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (service == null)
            return null;
        Action action = service.getAction("GetMute");
        if (action == null)
            return null;
        Argument instanceArg = action.getArgument("InstanceID");
        if (instanceArg != null)
            instanceArg.setValue("0");
        Argument channelArg = action.getArgument("Channel");
        if (channelArg != null)
            channelArg.setValue("Master");
        if (action.postControlAction() == false)
            return null;
        value = action.getArgumentValue("CurrentMute");
        return value;
    }

    /**
     * get 当前播放位置
     */
    public String getPositionInfo(Device dev) {
        String value = null;
        Service MRservice = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (MRservice == null)
            return null;
        Action action = MRservice.getAction("GetPositionInfo");
        if (action == null)
            return null;
        org.cybergarage.upnp.Argument instanceArg = action.getArgument("InstanceID");
        if (instanceArg != null)
            instanceArg.setValue("0");
        if (action.postControlAction() == false)
            return null;
        // AbsTime is read rather than RelTime, so the position is the absolute one the renderer
        // reports, returned as its raw string.
        value = action.getArgumentValue("AbsTime");
        return value;
    }

    /**
     * get play state
     */
    public String getTransportState(Device dev) {
        String value = null;
        Service MRservice = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (MRservice == null)
            return null;
        Action action = MRservice.getAction("GetTransportInfo");
        if (action == null)
            return null;
        org.cybergarage.upnp.Argument instanceArg = action.getArgument("InstanceID");
        if (instanceArg != null)
            instanceArg.setValue("0");
        if (action.postControlAction() == false)
            return null;
        // The transport state string is returned unchanged, so callers compare it against the
        // renderer's own state names.
        value = action.getArgumentValue("CurrentTransportState");
        return value;
    }

    /**
     * getVoice
     */
    public int getVoice(Device dev) {
        // -1 is the failure value returned for a missing service, a missing action or a failed
        // post.
        int value = -1;
        Service service = dev.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (service == null)
            return value;

        Action action = service.getAction("GetVolume");
        if (action == null)
            return value;

        org.cybergarage.upnp.Argument instanceArg = action.getArgument("InstanceID");
        if (instanceArg != null)
            instanceArg.setValue("0");

        org.cybergarage.upnp.Argument channelArg = action.getArgument("Channel");
        if (channelArg != null)
            channelArg.setValue("Master");

        if (action.postControlAction()) {
            // The volume is read only after a successful post; on failure value keeps -1.
            value = action.getArgumentIntegerValue("CurrentVolume");//currentVolume

        }

        return value;
    }

    /**
     * @param type MaxValue or MinValue
     * @return MaxValue or MinValue
     */
    public String getVolumeDbRange(Device dev, String type) {
        String value = null;
        Service service = dev.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (service == null)
            return null;
        Action action = service.getAction("GetVolumeDBRange");
        if (action == null)
            return null;
        org.cybergarage.upnp.Argument instanceArg = action.getArgument("InstanceID");
        if (instanceArg != null)
            instanceArg.setValue("0");
        org.cybergarage.upnp.Argument channelArg = action.getArgument("Channel");
        if (channelArg != null)
            channelArg.setValue("Master");
        if (action.postControlAction() == false)
            return null;
        // type is used directly as the output argument name, so "MaxValue" reads MaxValue and
        // "MinValue" reads MinValue; any other name is passed through unchanged.
        value = action.getArgumentValue(type);
        return value;
    }

    /**
     * Seeks to the given position, then resumes playback.
     */
    public boolean goon(Device dev, String position) {
        Service service = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
            return false;
        Action action = service.getAction("Seek");
        if (action == null)
            return false;

        org.cybergarage.upnp.Argument instanceArg = action.getArgument("InstanceID");
        if (instanceArg != null)
            instanceArg.setValue("0");

        org.cybergarage.upnp.Argument unitArg = action.getArgument("Unit");
        if (unitArg != null)
            unitArg.setValue("ABS_TIME");

        org.cybergarage.upnp.Argument targetArg = action.getArgument("Target");
        if (targetArg != null)
            targetArg.setValue(position);
        // The Seek result is not checked, so Play is sent whether or not the seek succeeded, and
        // only Play's result is returned.
        action.postControlAction();

        Action play = service.getAction("Play");
        if (play == null)
            return false;
        // InstanceID is set through setArgumentValue with the integer 0, without first checking
        // that the argument exists.
        play.setArgumentValue("InstanceID", 0);

        org.cybergarage.upnp.Argument speedArg = play.getArgument("Speed");
        // Speed "1" asks for playback at normal speed.
        if (speedArg != null)
            speedArg.setValue("1");
        return play.postControlAction();
    }

    public boolean play(Device dev, String url) {
        Service service = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
            return false;

        Action setAvTransportURI = service.getAction("SetAVTransportURI");
        if (setAvTransportURI == null)
            return false;

        Action play = service.getAction("Play");
        if (play == null)
            return false;

        // The URL is checked only after both actions are found, so an empty or null url returns
        // false before any request is sent.
        if (TextUtils.isEmpty(url))
            return false;

        setAvTransportURI.setArgumentValue("InstanceID", 0);
        org.cybergarage.upnp.Argument uri = setAvTransportURI.getArgument("CurrentURI");
        if (uri != null)
            uri.setValue(url);

        setAvTransportURI.setArgumentValue("CurrentURIMetaData", 0);
        // Play is posted only after SetAVTransportURI succeeds; a failed URI request returns false
        // and playback is never started.
        boolean result = setAvTransportURI.postControlAction();
        if (result == false)
            return false;

        play.setArgumentValue("InstanceID", 0);

        org.cybergarage.upnp.Argument speedArg = play.getArgument("Speed");
        if (speedArg != null)
            speedArg.setValue("1");
        return play.postControlAction();
    }


    /**
     * 拖动
     */
    public boolean seek(Device dev, String position) {
        Service service = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
            return false;
        Action action = service.getAction("Seek");
        if (action == null)
            return false;

        org.cybergarage.upnp.Argument instanceArg = action.getArgument("InstanceID");
        if (instanceArg != null)
            instanceArg.setValue("0");

        org.cybergarage.upnp.Argument unitArg = action.getArgument("Unit");
        if (unitArg != null)
            unitArg.setValue("ABS_TIME");

        org.cybergarage.upnp.Argument targetArg = action.getArgument("Target");
        if (targetArg != null)
            targetArg.setValue(position);
        boolean result = action.postControlAction();

        // If the ABS_TIME seek fails, the same action object is posted again with Unit REL_TIME;
        // InstanceID keeps the 0 set above. For example, position "00:01:30" is tried first as an
        // absolute time and then as a relative time.
        if (result == false) {
            org.cybergarage.upnp.Argument unitArg2 = action.getArgument("Unit");
            if (unitArg2 != null)
                unitArg2.setValue("REL_TIME");

            org.cybergarage.upnp.Argument targetArg2 = action.getArgument("Target");
            if (targetArg2 != null)
                targetArg2.setValue(position);
            return action.postControlAction();
        }


        // Reached only when the first ABS_TIME attempt succeeded.
        return result;
    }


    /**
     * setMute
     */
    public boolean setMute(Device dev, String mute) {
        Service service = dev.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (service == null)
            return false;

        Action action = service.getAction("SetMute");
        if (action == null)
            return false;

        Argument instanceArg = action.getArgument("InstanceID");
        if (instanceArg != null)
            instanceArg.setValue("0");


        Argument channelArg = action.getArgument("Channel");
        if (channelArg != null)
            channelArg.setValue("Master");


        Argument desiredMuteArg = action.getArgument("DesiredMute");
        // The mute string is passed to DesiredMute unchanged, so the caller must supply a value
        // the renderer accepts.
        if (desiredMuteArg != null)
            desiredMuteArg.setValue(mute);

        return action.postControlAction();
    }

    /**
     * setVoice
     */
    public boolean setVoice(Device dev, int value) {
        Service service = dev.getService("urn:schemas-upnp-org:service:RenderingControl:1");
        if (service == null)
            return false;

        Action action = service.getAction("SetVolume");
        if (action == null)
            return false;

        Argument instanceArg = action.getArgument("InstanceID");
        if (instanceArg != null)
            instanceArg.setValue("0");


        Argument channelArg = action.getArgument("Channel");
        if (channelArg != null)
            channelArg.setValue("Master");


        // The volume is sent as given and is not clamped to the range from getMinVolumeValue or
        // getMaxVolumeValue.
        action.setArgumentValue("DesiredVolume", value);


        return action.postControlAction();
    }


    /**
     * @return MaxValue
     */
    public int getMaxVolumeValue(Device dev) {
        String volumeDbRange = getVolumeDbRange(dev, "MaxValue");
        // An empty or null result, from a missing service or action or a failed request, falls
        // back to 100. Otherwise the string is parsed, so a reply that is not an integer throws
        // NumberFormatException.
        if (TextUtils.isEmpty(volumeDbRange))
            return 100;
        else {
            return Integer.parseInt(volumeDbRange);
        }
    }

    /**
     * @return MinValue
     */
    public int getMinVolumeValue(Device dev) {
        String volumeDbRange = getVolumeDbRange(dev, "MinValue");
        // The fallback here is 0, which mirrors the 100 used for the maximum.
        if (TextUtils.isEmpty(volumeDbRange))
            return 0;
        else {
            return Integer.parseInt(volumeDbRange);
        }
    }

    /**
     * 暂停
     */
    public boolean pause(Device dev) {
        Service service = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
            return false;
        Action action = service.getAction("Pause");
        if (action == null)
            return false;
        // Pause and Stop send only InstanceID, which is set unconditionally rather than after
        // checking the argument exists.
        action.setArgumentValue("InstanceID", 0);
        return action.postControlAction();
    }

    /**
     * 停止
     */
    public boolean stop(Device dev) {
        Service service = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (service == null)
            return false;

        Action action = service.getAction("Stop");
        if (action == null)
            return false;

        action.setArgumentValue("InstanceID", 0);
        return action.postControlAction();
    }

}
