/*
 * Reuses MessageActivity's request and list with its own title and path.
 */
package com.example.sjkd.ui.my;

/**
 * 我的评价：我对订单写下的评价
 */
public class PingjiaActivity extends MessageActivity {
	{
		title = "我的评价";
		path = "/Api/user/getUserCommentListInfo";
	}
}
