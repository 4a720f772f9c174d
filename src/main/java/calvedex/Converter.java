package calvedex;

public interface Converter {
	public String toJson(CommandRequest commandRequest);
	public Response fromJson(String getContentToString);
	public VerifyReceipt fromJson2VerifyReceipt(String getContentToString);
}
