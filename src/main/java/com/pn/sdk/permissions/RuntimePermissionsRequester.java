package com.pn.sdk.permissions;

/**
 * 运行时权限申请 (PnPermission 库): 只有 PermissionRequestTask (不在构建里) 会创建它并在从设置页面返回时重新检查权限,
 * 所以这里只有 PnSDK 调用的 onActivityResult, 没有实例可调用它
 */
public class RuntimePermissionsRequester {
    public void onActivityResult(int requestCode) {
    }
}
