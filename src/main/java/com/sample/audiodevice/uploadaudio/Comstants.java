package com.sample.audiodevice.uploadaudio;

public class Comstants
{
	public static final boolean NEED_NETWORK = true;// 是否启动网络
	public static final String COMMON_ACTON = "action=";
	/**
	 * 功能接口名字,及路径
	 */
	public enum FunctionTagTable
	{
		/**
		 * A GET entry, so the action is kept and funcationName stays "".
		 */
		UPLOADING_VOICEFILE( false , "" , "management/uploadVoiceFile" , false );

		private boolean isPost = false; // 是否Post方式.false为get方法.
		private String funcationName = "";// 功能函数名字或路径
		private String atition = "";// 功能函数后缀
		private boolean isremeber = false;// 是否需要 记住密码

		FunctionTagTable( boolean ispost , String getFuncationName , String action , boolean isremeber )
		{

			this.isPost = ispost;
			this.isremeber = isremeber;
			// Exactly one of funcationName or atition is set; the other keeps "".
			if( ispost )
			{
				this.funcationName = getFuncationName;
			}
			else
			{
				this.atition = action;
			}
		}

		public boolean getIsPost( )
		{

			return isPost;
		}

		public String getFuncationName( )
		{

			return funcationName;
		}

		public String getAction( )
		{

			return atition;
		}

		public boolean getIsRemeber( )
		{

			return isremeber;
		}
	};
}
