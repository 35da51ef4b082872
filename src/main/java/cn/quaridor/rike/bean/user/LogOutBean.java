package cn.quaridor.rike.bean.user;

/**
 * 注销登录
 */
public class LogOutBean {
}
