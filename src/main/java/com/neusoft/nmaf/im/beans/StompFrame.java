package com.neusoft.nmaf.im.beans;

public class StompFrame {
    private String command;
    private String id;
    private String destination;
    private String end;

    public StompFrame(String command, String id, String destination) {
        this.command=command;
        this.id=id;
        this.destination=destination;
    }
    public StompFrame() {}

    public String getCommand() {
        return command;
    }

    public String getId() {
        return id;
    }

    public String getDestination() {
        return destination;
    }

    public String getEnd() {
        end = "\\u0000\"]";
        return end;
    }

    @Override
    public String toString() {
        StringBuffer frame = new StringBuffer();
        frame.append("[\"");
        frame.append(getCommand());
        frame.append("\\n");
        frame.append("id:");
        frame.append(getId());
        if(getDestination()!=null&&!getDestination().isEmpty()){
            frame.append("\\n");
            frame.append("destination:");
            frame.append(getDestination());
        }
        frame.append("\\n");
        frame.append("\\n");
        frame.append(getEnd());
        return frame.toString();
    }
}
