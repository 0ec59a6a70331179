/*
 * Holds the settings for a payment connection as public mutable fields: a transaction id, a
 * security key, game, realm and character ids and names, and debug and test-server flags. The
 * no-argument constructor keeps the field defaults. The full constructor sets every field except
 * CP_TxID, and the setters change the transaction id or a realm or character id and name pair.
 */
package tw.com.beltetia.libraries;

public class Connection {

	//交易序號
	public String CP_TxID ="";
	
	//SecurityKey:由MycardSDK提供
	public String CompanySecurityKey ="YOUR_COMPANY_SECURITY_KEY";
	
	//游戏代号。请洽商务窗口设定在MyCard系统后台
	public String Game_ID ="560";
	
	//伺服器代號。請洽詢對應窗口
	public String Realm_ID ="";
	//伺服器名。
	public String Realm_Name ="f";
	
	//角色代码 = 玩家角色id。
	public String Character_ID ="";
	//角色名称 = 玩家角色名字。
	public String Character_Name ="";
	
	//是否有開除錯模式。預設true 需要除錯訊息
	public Boolean showDebugger =true;
	//連線到測試server。預設true 測試server
	public Boolean isTestServer =true;
	
	public Connection () {
		
	}
	
	/**
	 * The flags are boxed Booleans, so null can be passed in and is stored as is. CP_TxID stays ""
	 * until Set_CP_TxID is called.
	 */
	public Connection (String _Game_ID,String _Realm_ID,String _Realm_Name,String _Character_ID,String _Character_Name,String _CompanySecurityKey,Boolean _showDebugger,Boolean _isTestServer) {
		this.Game_ID = _Game_ID;
		//伺服器代號。請洽詢對應窗口
		this.Realm_ID = _Realm_ID;
		this.Realm_Name = _Realm_Name;
		//角色代號 = 玩家id。
		this.Character_ID = _Character_ID;
		this.Character_Name = _Character_Name;
		//SecurityKey:由MycardSDK提供
		this.CompanySecurityKey = _CompanySecurityKey;
		//是否有開除錯模式。
		this.showDebugger = _showDebugger;
		//連線到測試server。
		this.isTestServer =_isTestServer;
		
	}
	
	//設定this.CP_TxID
	public void Set_CP_TxID(String txid) {
		this.CP_TxID =txid;
	}

	//設定this.Character_ID和this.Character_Name
	public void changeCharacter(String _Character_ID,String _Character_Name) {
		// The id and name are always changed together, so one is never updated without the other.
		this.Character_ID = _Character_ID;
		this.Character_Name = _Character_Name;
	}
	
	//設定this.Realm_ID和this.Realm_Name
	public void changeRealm(String _Realm_ID,String _Realm_Name) {
		this.Realm_ID = _Realm_ID;
		this.Realm_Name = _Realm_Name;
	}
}
