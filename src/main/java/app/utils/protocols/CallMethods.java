/*
 * Defines the message bodies and string constants for a call protocol. Every payload type
 * implements WSObjects.WSObject. Request holds outgoing request bodies, most with a constructor, a
 * nested Error holder of numeric codes and a Result type for the reply. Notifications holds bodies
 * for call events. Shared value types such as SDP, IceCandidate, CallParticipant and PublicCall
 * are reused across both, and several results and notifications extend PublicCall to carry its
 * fields. The only logic is a population standard deviation over a list of doubles and
 * CallQuality.getOptionsByStar, which filters survey options by star rating.
 */
package app.utils.protocols;

import java.util.ArrayList;

/**
 * Call related protocol classes
 */
public class CallMethods {

    /**
     * Divides getSum by the element count. The division is double by int, so an empty list gives
     * 0.0/0 = NaN rather than throwing.
     */
    private static double getMean(ArrayList<Double> data)
    {
        return getSum(data)/data.size();
    }

    /**
     * Population standard deviation: the square root of the mean squared distance from getMean,
     * dividing by n rather than n-1. For example, 2,4,4,4,5,5,7,9 has mean 5 and squared
     * deviations summing to 32, so 32/8 = 4 and the result is 2. An empty list yields NaN, because
     * the mean is NaN and the loop adds nothing, leaving 0/0. A null list or a null element throws
     * NullPointerException when the Double is unboxed.
     */
    public static double getStdDev(ArrayList<Double> data)
    {
        double mean = getMean(data);
        double temp = 0;
        // (mean-a) squared equals (a-mean) squared, so the sign of each difference does not
        // matter.
        for(double a :data)
            temp += (mean-a)*(mean-a);
        // Dividing by size() gives the population form; one sample yields 0, never a division by
        // zero.
        return Math.sqrt(temp/data.size());
    }

    /**
     * Unboxes each Double while adding, so a null element throws NullPointerException rather than
     * being skipped.
     */
    private static double getSum(ArrayList<Double> data)
    {
        double sum = 0.0;
        for(double a : data)
            sum += a;
        return sum;
    }
    /**
     * Per-stream audio counters reported inside ConsolidatedStatistics.audio. All fields are
     * boxed, so any value not filled in stays null instead of 0.
     */
    public static class AudioStats implements WSObjects.WSObject{

        public Long packetsReceived;
        public Long packetsSent;
        public Long packetsLost;
        public Long bytesReceived;
        public Long bytesSent;
        public Double jitter;
        public Double audioLevel;
    }

    /**
     * Describes a local network candidate for ConsolidatedStatistics.localCandidate.
     */
    public static class LocalCandidate implements WSObjects.WSObject{
        /**
         * The transient modifier makes Java serialization skip this field, unlike the other
         * candidate fields.
         */
        public transient String id;
        public String ip;
        public String protocolType;
        public String operatorName;
        public String carrierIdName;
        public String candidateType;
        public String networkType;
        public Double timestamp;
        /**
         * The only field here with an initializer, so a new candidate reports false rather than
         * null until it is set.
         */
        public Boolean connected = false;
    }

    /**
     * Per-stream video counters and rates reported inside ConsolidatedStatistics.video; unset
     * boxed fields stay null.
     */
    public static class VideoStats implements WSObjects.WSObject{

        public Long droppedFrames;
        public Long packetsReceived;
        public Long packetsLost;
        public Long bytesReceived;
        public Double jitter;
        public Double inBitrate;
        public Double outFrameRate;
        public Double inFrameRate;
        public Long framesEncoded;
        public Double outBitrate;
    }

    /**
     * Aggregate statistics sent as the required totals of ConsolidatedStatistics. Unlike
     * AudioStats and VideoStats, every field is given a starting value by the constructor.
     */
    public static class Totals implements WSObjects.WSObject
    {
        /**
         *
         *  'totalDroppedFrames', // real Total number of dropped frames
         *  'totalPacketsRcvd', // real Total number of packets received
         *  'totalPacketsSent', // real Total number of packets sent
         *  'totalBytesRcvd', // real Total number of bytes received
         *  'totalBytesSent', // real Total number of bytes sent
         *  'totalRoundtripTime', // real Total round trip time
         *  'totalAudioEnergy', // real Audio Relative Energy
         *  'roundTripTimeMeasurements', // real Total Number of Round Trip Time measurements
         *  'totalPacketsLost', // real Total number of packets lost
         *  'inBitrateStdDev', // real std deviation of inbound bitrates
         *  'outBitrateStdDev', // real std deviation of outbound bitrates
         */
        public transient boolean isVideo;
        /**
         * isVideo and framesEncoded are primitive and transient, so Java serialization skips them
         * while the boxed totals below are kept.
         */
        public transient long framesEncoded;

        /**
         * Sets every boxed total to zero so that code adding to a field, such as totalBytesSent +=
         * n, unboxes 0 rather than null and does not throw NullPointerException. The two transient
         * primitives are reset as well.
         */
        public Totals()
        {
            totalDroppedFrames = 0L;
            totalPacketsRcvd = 0L;
            totalPacketsSent = 0L;
            totalBytesRcvd = 0L;
            totalBytesSent = 0L;
            totalRoundtripTime = 0.0;
            totalAudioEnergy = 0.0;
            roundTripTimeMeasurements = 0L;
            totalPacketsLost = 0L;
            inBitrateStdDev = 0.0;
            outBitrateStdDev = 0.0;
            inBitrate = 0.0;
            outBitrate = 0.0;
            audioJitter = 0.0;
            videoJitter = 0.0;
            outFrameRate = 0.0;
            inFrameRate = 0.0;
            isVideo = false;
            framesEncoded = 0L;
        }

        /**
         * These fields are declared after the constructor but have no initializers, so the values
         * the constructor assigns are the ones that remain.
         */
        public Long totalDroppedFrames;
        public Long totalPacketsRcvd;
        public Long totalPacketsSent;
        public Long totalBytesRcvd;
        public Long totalBytesSent;
        public Double totalRoundtripTime;
        public Double totalAudioEnergy;
        public Long roundTripTimeMeasurements;
        public Long totalPacketsLost;
        public Double inBitrateStdDev;
        public Double outBitrateStdDev;
        public Double inBitrate;
        public Double outBitrate;
        public Double audioJitter;
        public Double videoJitter;
        public Double outFrameRate;
        public Double inFrameRate;
    }

    /**
     * Bodies for call event notifications, one nested type per event named in the comment below.
     */
    public static class Notifications implements WSObjects.WSObject
    {
        /*
            -call invite
            -call info
            -call candidateUpdate
            -call media
            -call answer
            -call bye
            -call declined
            -call update
            -conference event
         */
        public static class Event extends PublicCall {

        }
        /**
         * Event and Invite add no fields. Each carries PublicCall's id, channel, participants,
         * state and type under its own class.
         */
        public static class Invite extends PublicCall {

        }

        /**
         * Participant changes for a call. The added and removed arrays are not marked required and
         * may be null, so check both before iterating.
         */
        public static class Update implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            public CallParticipant added[];
            public CallParticipant removed[];
        }

        /**
         * Carries an optional SDP for one endpoint of a call. callID and endpointID are both
         * marked required.
         */
        public static class Media implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public String endpointID;
            public SDP sdp;
        }

        public static class Info implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
        }

        /**
         * Both callID and reason are marked required. DeclineReason holds string constants of the
         * same kind as reason.
         */
        public static class Declined implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public String reason;
        }

        /**
         * Has the same four fields as Request.CandidateUpdate but no constructor. Both candidate
         * arrays are marked required here.
         */
        public static class CandidateUpdate implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public IceCandidate[] didGenerateCandidate;
            @JsonRequired
            public IceCandidate[] didRemoveCandidate;
            @JsonRequired
            public String endpointID;
        }


        /**
         * Only cause is left optional. ByeCause lists string constants for it.
         */
        public static class Bye implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public String endpointID;
            public String cause;
        }

        /**
         * Media flags are marked required, while the SDP may be absent. In AnswerRequest, by
         * contrast, the SDP is required.
         */
        public static class Answer implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public String endpointID;
            @JsonRequired
            public Boolean useAudio;
            @JsonRequired
            public Boolean useVideo;
            @JsonRequired
            public Boolean useScreen;
            public SDP sdp;
        }
    }

    /**
     * Outgoing request bodies. The constructors take every field in the listed order, except where
     * noted below. Nested Result types describe the reply, and those extending PublicCall return a
     * full call description.
     */
    public static class Request
    {
        /**
         * Uses callId and endpointId with a lowercase d, unlike callID and endpointID in the other
         * requests. Code reading these fields must use that exact spelling.
         */
        public static class ConsolidatedStatistics implements WSObjects.WSObject
        {
            @JsonRequired
            public String callId;
            @JsonRequired
            public String endpointId;
            @JsonRequired
            public Double timestamp;
            public LocalCandidate[] localCandidate;
            public AudioStats[] audio;
            public VideoStats[] video;

            /**
             * Neither constructor sets stats, so it stays null unless assigned directly.
             */
            public String[] stats;
            @JsonRequired
            public Totals totals;
            /**
             * Full form that includes the per-stream audio and video arrays along with candidates
             * and totals.
             */
            public ConsolidatedStatistics(String callId, String endpointId, Double timestamp, LocalCandidate[] localCandidate, AudioStats[] audio, VideoStats[] video, Totals totals)
            {
                this.callId = callId;
                this.endpointId = endpointId;
                this.timestamp = timestamp;
                this.localCandidate = localCandidate;
                this.audio = audio;
                this.video = video;
                this.totals = totals;
            }

            /**
             * Short form for reports without per-stream data: audio and video are left null.
             */
            public ConsolidatedStatistics(String callId, String endpointId, Double timestamp, LocalCandidate[] localCandidate, Totals totals)
            {
                this.callId = callId;
                this.endpointId = endpointId;
                this.timestamp = timestamp;
                this.localCandidate = localCandidate;
                this.totals = totals;
            }

            public class Result implements WSObjects.WSObject
            {

            }
        }


        /**
         * Submits a quality rating: a duration, a star count and optional answers built from
         * QualityAnswer.
         */
        public static class CallQualitySet implements WSObjects.WSObject
        {
            @JsonRequired
            public String callId;

            @JsonRequired
            public String endpointId;

            @JsonRequired
            public  Integer callDuration;

            @JsonRequired
            public  Integer stars;

            public QualityAnswer[] answers;

            public CallQualitySet(String callId, String endpointId, Integer callDuration, Integer stars, QualityAnswer[] answers)
            {
                this.callId = callId;
                this.endpointId = endpointId;
                this.callDuration = callDuration;
                this.stars = stars;
                this.answers = answers;
            }

            public static class Error
            {

            }

            public class Result implements WSObjects.WSObject
            {

            }
        }


        /**
         * Asks for a quality survey by lang and type. The Result carries a CallQuality, whose
         * getOptionsByStar selects options for a given rating.
         */
        public static class CallQualityGet implements WSObjects.WSObject
        {
            @JsonRequired
            public String lang;

            @JsonRequired
            public String type;

            public CallQualityGet(String lang, String type)
            {
                this.lang = lang;
                this.type = type;
            }
            public class Result implements WSObjects.WSObject
            {
                public CallQuality callQuality;
            }
        }

        /**
         * Reports a state string for one endpoint of a call. CallState holds upper-case state
         * constants of this kind.
         */
        public static class CallReport implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;

            @JsonRequired
            public String endpointID;

            @JsonRequired
            public String state;

            public CallReport(String callID, String endpointID, String state)
            {
                this.callID = callID;
                this.endpointID = endpointID;
                this.state = state;
            }

            public static class Error
            {
                public final int callNotAvailable = 200;
                public final int serverInternalError = 201;
                public final int unauthorizedAccessToCall = 202;
                public final int incorrectUseOfMethod = 203;

            }
            /**
             * The reply extends PublicCall, so it carries the call's id, channel, state and
             * participants.
             */
            public class Result extends PublicCall
            {

            }
        }

        /**
         * Takes only the call and endpoint identifiers, in that order, and its Result has no
         * fields.
         */
        public static class CallPing implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public String endpointID;

            public CallPing(String callID, String endpointID)
            {
                this.callID = callID;
                this.endpointID = endpointID;
            }
            public static class Error
            {
                public final int callNotAvailable = 200;
                public final int serverInternalError = 201;
                public final int unauthorizedAccessToCall = 202;

            }
            public class Result implements WSObjects.WSObject
            {

            }
        }

        /**
         * Names a single participant as a string, whereas ConferenceInvite takes an array of
         * participants.
         */
        public static class ConferenceKick implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public String endpointID;
            @JsonRequired
            public String participant;

            public ConferenceKick(String callID, String endpointID, String participant)
            {
                this.callID = callID;
                this.endpointID = endpointID;
                this.participant = participant;
            }

            public static class Error
            {
                public final int callNotAvailable = 200;
                public final int serverInternalError = 201;
                public final int unauthorizedAccessToCall = 202;
                public final int incorrectUseOfMethod = 203;
                public final int permissionError = 204;
            }
            public class Result extends PublicCall
            {

            }
        }

        /**
         * participants is a required array. The Error codes in this class are static, so they can
         * be read without an instance.
         */
        public static class ConferenceInvite implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public String endpointID;
            @JsonRequired
            public String[] participants;

            public ConferenceInvite(String callID, String endpointID, String[] participants)
            {
                this.callID = callID;
                this.endpointID = endpointID;
                this.participants = participants;
            }

            public static class Error
            {
                public static final int callNotAvailable = 200;
                public static final int serverInternalError = 201;
                public static final int incorrectUseOfMethod = 203;
                public static final int unauthorizedAccessToCall = 202;
                public static final int permissionError = 204;
            }
            public class Result extends PublicCall
            {

            }
        }

        /**
         * modifyEndpointID and sdp are optional, so only action and the two identifiers must be
         * filled in. ModifyActions holds string constants of the kind action carries.
         */
        public static class CallModify implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public String endpointID;
            public String modifyEndpointID;
            @JsonRequired
            public String action;
            public SDP sdp;

            public CallModify(String callID, String endpointID, String modifyEndpointID, String action, SDP sdp)
            {
                this.callID = callID;
                this.endpointID = endpointID;
                this.modifyEndpointID = modifyEndpointID;
                this.action = action;
                this.sdp = sdp;
            }

            public static class Error
            {
                public final int callNotAvailable = 200;
                public final int serverInternalError = 201;
                public final int unauthorizedAccessToCall = 202;
                public final int incorrectUseOfMethod = 203;
                public final int permissionError = 204;
            }
            public class Result extends PublicCall
            {

            }
        }

        /**
         * The Result returns the call's state and participants, and optionally an SDP.
         */
        public static class CallReceived implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public String endpointID;

            public CallReceived(String callID, String endpointID)
            {
                this.callID = callID;
                this.endpointID = endpointID;
            }

            public static class Error
            {
                public static final int callNotAvailable = 201;
                public static final int serverInternalError = 200;
                public static final int unauthorizedAccessToCall = 202;

            }

            public class Result implements WSObjects.WSObject
            {
                @JsonRequired
                public String state;

                public SDP sdp;

                @JsonRequired
                public CallParticipant[] participants;
            }
        }

        /**
         * Both dtmf and txt are optional; the constructor accepts null for either.
         */
        public static class CallInfo implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;

            @JsonRequired
            public String endpointID;

            public String dtmf;
            public String txt;

            public CallInfo(String callID, String endpointID, String dtmf, String txt)
            {
                this.callID = callID;
                this.endpointID = endpointID;
                this.dtmf = dtmf;
                this.txt = txt;
            }

            public static class Error
            {

            }
            public class Result implements WSObjects.WSObject
            {

            }

        }

        /**
         * Its constructor takes callID and endpointID before the two candidate arrays. Both arrays
         * are marked required.
         */
        public static class CandidateUpdate implements WSObjects.WSObject
        {
            @JsonRequired
            public String callID;
            @JsonRequired
            public String endpointID;
            @JsonRequired
            public IceCandidate[] didGenerateCandidate;
            @JsonRequired
            public IceCandidate[] didRemoveCandidate;

            public CandidateUpdate(String callID, String endpointID, IceCandidate[] didGenerateCandidate, IceCandidate[] didRemoveCandidate)
            {
                this.callID = callID;
                this.endpointID = endpointID;
                this.didGenerateCandidate = didGenerateCandidate;
                this.didRemoveCandidate = didRemoveCandidate;
            }

            public static class Error
            {
                public final int serverInternalError = 201;
                public final int callNotAvailable = 200;
                public final int unauthorizedAccessToCall = 202;
                public static final int candidateUpdateNotSupported = 207;

            }
            public class Result implements WSObjects.WSObject
            {

            }
        }

        /**
         * Note the constructor order: endpointID comes before callID, the reverse of CallPing and
         * CallReceived. Swapping the arguments still compiles, because both are Strings.
         */
        public static class ByeRequest implements WSObjects.WSObject
        {
            @JsonRequired
            public String endpointID;
            @JsonRequired
            public String callID;
            public String cause;

            public ByeRequest(String endpointID, String callID, String cause)
            {
                this.endpointID = endpointID;
                this.callID = callID;
                this.cause = cause;
            }
            public static class Error
            {
                public final int serverInternalError = 200;
                public final int callNotAvailable = 201;
                public final int unauthorizedAccessToCall = 202;

            }
            public class Result extends PublicCall
            {

            }
        }

        /**
         * Like ByeRequest, takes endpointID before callID. Here the SDP is marked required.
         */
        public static class AnswerRequest implements WSObjects.WSObject
        {
            @JsonRequired
            public String endpointID;
            @JsonRequired
            public String callID;
            @JsonRequired
            public SDP sdp;
            @JsonRequired
            public Boolean useAudio;
            @JsonRequired
            public Boolean useVideo;
            @JsonRequired
            public Boolean useScreen;

            public AnswerRequest(String endpointID, String callID, SDP sdp, Boolean useAudio, Boolean useVideo, Boolean useScreen)
            {
                this.endpointID = endpointID;
                this.callID = callID;
                this.sdp = sdp;
                this.useAudio = useAudio;
                this.useVideo = useVideo;
                this.useScreen = useScreen;
            }

            public static class Error
            {
                public static final int callNotAvailable = 200;
                public static final int serverInternalError = 201;
                public static final int unauthorizedAccessToCall = 202;
                public static final int callAlreadyEnded = 205;
                public static final int callAlreadyConnected = 206;
            }
            /**
             * Returns the resulting call state plus optional arrays of candidates generated and
             * removed.
             */
            public class Result implements WSObjects.WSObject
            {
                @JsonRequired
                public String callState;
                public IceCandidate didGenerateCandidate[];
                public IceCandidate didRemoveCandidate[];
            }
        }

        /**
         * Identifies the conference by channelID rather than a callID. The PublicCall result
         * supplies the call's id.
         */
        public static class CreateConference implements WSObjects.WSObject
        {
            @JsonRequired
            public String endpointID;
            @JsonRequired
            public String channelID;
            @JsonRequired
            public Boolean useAudio;
            @JsonRequired
            public Boolean useVideo;
            @JsonRequired
            public Boolean useScreen;
            @JsonRequired
            public SDP sdp;

            public CreateConference(String endpointID, String channelID, Boolean useAudio, Boolean useVideo,
                                    Boolean useScreen, SDP sdp)
            {
                this.endpointID = endpointID;
                this.channelID = channelID;
                this.useAudio = useAudio;
                this.useVideo = useVideo;
                this.useScreen = useScreen;
                this.sdp = sdp;
            }

            public static class Error
            {
                public static final int serverInternalError = 201;
                public static final int unauthorizedAccessToCall = 202;
                public static final int incorrectUseOfMethod = 203;
                public static final int callIDAlreadyInUse = 208;
                public static final int maxConnectedToCall = 209;
                public static final int permissionCallNot = 211;

            }
            public class Result extends PublicCall {}
        }

        /**
         * Only the media flags, endpointID and SDP are marked required. toAccount, toPhone and
         * locale may be passed as null.
         */
        public static class CreateCall implements WSObjects.WSObject
        {
            @JsonRequired
            public String endpointID;
            @JsonRequired
            public Boolean useAudio;
            @JsonRequired
            public Boolean useVideo;
            @JsonRequired
            public Boolean useScreen;
            @JsonRequired
            public SDP sdp;

            public String toAccount;
            public String toPhone;
            public String locale;

            public CreateCall(String endpointID, Boolean useAudio, Boolean useVideo, Boolean useScreen,
                              SDP sdp, String toAccount, String toPhone, String locale)
            {
                this.endpointID = endpointID;
                this.useAudio = useAudio;
                this.useVideo = useVideo;
                this.useScreen = useScreen;
                this.sdp = sdp;
                this.toAccount = toAccount;
                this.toPhone = toPhone;
                this.locale = locale;
            }

            /**
             * Codes here come in two ranges: 100 to 107 and 201 to 211.
             */
            public static class Error
            {
                public static final int documentsNotProvided = 100;
                public static final int documentsNotYetApproved = 101;
                public static final int documentsRejected = 102;
                public static final int insufficientFunds = 103;
                public static final int noDIDNumberRegistered = 104;
                public static final int notRoute = 105;
                public static final int routeServerInternalError = 106;
                public static final int routeServiceUnavailable = 107;
                public static final int serverInternalError = 201;
                public static final int incorrectUseOfMethod = 203;
                public static final int callIDAlreadyInUse = 208;
                public static final int channelReqError = 210;
                public static final int permissionCallNot = 211;
            }
            public class Result extends PublicCall {}
        }

    }

    /**
     * One survey answer tied to an option id, with an optional comment and boolean value.
     */
    public static class QualityAnswer implements WSObjects.WSObject
    {
        // Request object
        @JsonRequired
        public  String optionId;
        public String comment;
        public Boolean value;

        public QualityAnswer(String optionId, String comment, Boolean value)
        {
            this.optionId = optionId;
            this.comment = comment;
            this.value = value;
        }
    }

    /**
     * A survey option. askStars lists the star ratings it belongs to, and getOptionsByStar matches
     * against it.
     */
    public static class Option implements WSObjects.WSObject
    {
        @JsonRequired
        public String id;
        @JsonRequired
        public String type;
        public Integer inputLimit;
        @JsonRequired
        public Integer askStars[];
        @JsonRequired
        public String text;
    }

    /**
     * A survey definition holding its options; getOptionsByStar picks the subset for one rating.
     */
    public static class CallQuality implements WSObjects.WSObject
    {
        @JsonRequired
        public Integer askAfter;
        public String description;
        public String id;
        @JsonRequired
        public Integer numberOfStars;
        @JsonRequired
        public Option[] options;
        @JsonRequired
        public String text;
        @JsonRequired
        public String type;

        /**
         * Returns a new list of the options whose askStars contains star, in array order; it is
         * empty when none match. For example, options A with askStars [1,2] and B with [3], given
         * star 2, return [A]. A null options array, a null askStars array or a null element throws
         * NullPointerException.
         */
        public ArrayList<Option> getOptionsByStar(int star)
        {
            ArrayList<Option> _o = new ArrayList<>();
            for (Option option : options)
            {
                for (Integer integer : option.askStars)
                {
                    // Comparing an int with an Integer unboxes the Integer, so values are compared
                    // numerically rather than by reference.
                    if (star == integer)
                    {
                        _o.add(option);
                        // Stops scanning after the first match so an option whose askStars repeats
                        // a rating is added only once.
                        break;
                    }
                }
            }
            return _o;
        }
    }

    /**
     * Layout values for a video view. Every field is marked required.
     */
    public static class VideoLayout implements WSObjects.WSObject
    {

        @JsonRequired
        public Integer screenWidth;
        @JsonRequired
        public Integer screenHeight;

        @JsonRequired
        public Integer scale;

        @JsonRequired
        public Integer xPOS;
        @JsonRequired
        public Integer yPOS;

        @JsonRequired
        public Integer x;
        @JsonRequired
        public Integer y;

        @JsonRequired
        public Integer border;

        @JsonRequired
        public Integer floor;

        @JsonRequired
        public Integer overlap;

        @JsonRequired
        public Integer hscale;

        @JsonRequired
        public Integer zoom;
    }

    /**
     * One ICE candidate line, tagged with the index of its media section; sdpMid is optional.
     */
    public static class IceCandidate implements WSObjects.WSObject
    {
        @JsonRequired
        public String sdp;
        @JsonRequired
        public Integer sdpMLineIndex;
        public String sdpMid;

        public IceCandidate(String sdp, Integer sdpMLineIndex, String sdpMid)
        {
            this.sdp = sdp;
            this.sdpMLineIndex = sdpMLineIndex;
            this.sdpMid = sdpMid;
        }
    }

    /**
     * Frame size bounds and a minimum frame rate, all marked required.
     */
    public static class VideoParams implements WSObjects.WSObject
    {
        @JsonRequired
        public Integer maxWidth;
        @JsonRequired
        public Integer maxHeight;
        @JsonRequired
        public Integer minWidth;
        @JsonRequired
        public Integer minHeight;
        @JsonRequired
        public Integer minFrameRate;
    }

    /**
     * Only id is marked required. The video, audio and screen fields are Strings, and the Video,
     * Audio and Screen constant classes hold values of that kind.
     */
    public static class CallParticipant implements WSObjects.WSObject
    {
        @JsonRequired
        public String id;
        public String accountID;
        public String phoneNumber;
        public String role;
        public String direction;
        public String state;
        public String video;
        public String audio;
        public String screen;
    }

    /**
     * Call description reused by notifications and by the results of several requests through
     * subclassing.
     */
    public static class PublicCall implements WSObjects.WSObject
    {
        @JsonRequired
        public String id;
        @JsonRequired
        public String channel;
        public CallParticipant[] participants;
        @JsonRequired
        public String state;
        public String type; //[PSDN2peer, peer2PSDN, peer2peer, conference...]
    }

    /**
     * Session description with a type and body.
     */
    public static class SDP implements WSObjects.WSObject
    {
        @JsonRequired
        public String type;
        @JsonRequired
        public String sdp;

        /**
         * Arguments come in (sdp, type) order, the reverse of the field order. For example, new
         * SDP(text, SDPType.OFFER) sets sdp to the text and type to "offer"; swapping them still
         * compiles.
         */
        public SDP(String sdp, String type)
        {
            this.sdp = sdp;
            this.type = type;
        }
    }

    /**
     * Screen and Video share the values "active" and "inactive", so those strings compare equal
     * across both classes.
     */
    public static class Screen
    {
        public static final String ACTIVE = "active";
        public static final String INACTIVE = "inactive";
    }

    public static class Video
    {
        public static final String ACTIVE = "active";
        public static final String INACTIVE = "inactive";
    }

    /**
     * ONHOLD here is "onHold", which differs from CallState.ONHOLD ("ONHOLD"), so the two
     * constants do not compare equal.
     */
    public static class Audio
    {
        public static final String ACTIVE = "active";
        public static final String INACTIVE = "inactive";
        public static final String MUTED = "muted";
        public static final String ONHOLD = "onHold";
        public static final String TALKING = "talking";
    }


    /**
     * The provisional answer value is "prAnswer", with a capital A.
     */
    public static class SDPType
    {
        public static final String PRANSWER = "prAnswer";
        public static final String OFFER = "offer";
        public static final String ANSWER = "answer";
    }

    /**
     * Field names are CamelCase, but the values are upper case with underscores, such as
     * "ANSWERED_SOMEWHERE_ELSE".
     */
    public static class ByeCause
    {
        public static final String HangUp = "HANG_UP";
        public static final String Busy = "BUSY";
        public static final String NoAnswer = "NO_ANSWER";
        public static final String AnsweredSomeWhereElse = "ANSWERED_SOMEWHERE_ELSE";
        public static final String Decline = "DECLINE";
        public static final String BillingRejected = "BILLING_REJECTED";
        public static final String ServerError = "SERVER_ERROR";
    }

    /**
     * Value casing does not follow the field names: unHold is "unhold", while unMute is "unMute".
     * Compare against these constants rather than retyped strings.
     */
    public static class ModifyActions
    {
        public static final String changeSdp = "changeSdp";

        public static final String pauseVideo = "pauseVideo";
        public static final String resumeVideo = "resumeVideo";

        public static final String unHold = "unhold";
        public static final String hold = "hold";

        public static final String mute = "mute";
        public static final String unMute = "unMute";
    }

    /**
     * Values are lower case, so CallStatus.ENDED ("ended") differs from CallState.ENDED ("ENDED").
     */
    public static class CallStatus
    {
        public static final String ACTIVE = "active";
        public static final String ENDED = "ended";
    }

    /**
     * Upper-case state names that match neither CallStatus nor the lower-case media values.
     */
    public static class CallState
    {
        public static final String INITIATED = "INITIATED";
        public static final String CREATED = "CREATED";
        public static final String CONNECTED = "CONNECTED";
        public static final String ANSWERED= "ANSWERED";
        public static final String ONHOLD = "ONHOLD";
        public static final String CONNECTING = "CONNECTING";
        public static final String ENDED = "ENDED";
        public static final String RINGING = "RINGING";
    }

    /**
     * Holds the same strings as the type list noted on PublicCall.type.
     */
    public static class CallType
    {
        public static final String PSDN2peer = "PSDN2peer";
        public static final String peer2PSDN = "peer2PSDN";
        public static final String peer2peer = "peer2peer";
        public static final String conference = "conference";
    }

    /**
     * Lower-case role values: "moderator" and "participant".
     */
    public static class CallRole
    {
        public static final String MODERATOR = "moderator";
        public static final String PARTICIPANT = "participant";
    }

    /**
     * Values are in camelCase, unlike the upper-case ByeCause strings.
     */
    public static class DeclineReason
    {
        public static final String busy = "busy";
        public static final String answeredElsewhere = "answeredElsewhere";
    }

    /**
     * Values are shortened: INBOUND is "in" and OUTBOUND is "out".
     */
    public static class CallDirection {
        public static final String INBOUND = "in";
        public static final String OUTBOUND = "out";
    }

    /**
     * Category strings "audio" and "video".
     */
    public static class CategoryType {
        public static final String AUDIO = "audio";
        public static final String VIDEO = "video";
    }

    /**
     * Option kinds "input" and "check", of the kind carried by Option.type.
     */
    public static class OptionType {
        public static final String INPUT = "input";
        public static final String CHECK = "check";
    }
}
