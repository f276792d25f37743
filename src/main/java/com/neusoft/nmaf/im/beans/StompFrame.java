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
        end = "";
        return end;
    }

    @Override
    public String toString() {
        StringBuffer frame = new StringBuffer();
        frame.append("[\"");
        frame.append(getCommand());
        frame.append("");
        frame.append("");
        frame.append(getId());
        if(getDestination()!=null&&!getDestination().isEmpty()){
            frame.append("");
            frame.append("destination:");
            frame.append(getDestination());
        }
        frame.append("");
        frame.append("");
        frame.append(getEnd());
        return frame.toString();
    }
}
